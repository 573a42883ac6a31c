/*
 * Preloads count audio clips, named "0.ext" up to "(count-1).ext" in one format chosen by type, as
 * realized MMAPI Players, and plays one at a time through currentIndex. play selects a clip
 * through selectSound, which rewinds the previous clip when the index changes, then starts the
 * clip unless it is already running. playingState holds the index and loop count of the last
 * started clip, and -1 in both after a stop by rewind or a failed start. release closes every
 * player.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private final int AMR_TYPE  = 0;
	private final int MIDI_TYPE = 1;
	private final int WAV_TYPE  = 2;
	private Player[] players;
	private InputStream stream;
	private VolumeControl[] volumeControls;
	private int currentIndex;
	private String fileExtension;
	private String mimeSubtype;
	private int playerCount;
	public int[] playingState = new int[] { -1, -1 };

	/**
	 * Any exception ends the loop silently, so players from the failing index on stay null; play,
	 * pause and rewind check for that.
	 */
	public SoundPlayer(int type, int count) {
		try {
			playerCount = count;
			setSoundType(type);
			currentIndex = 0;
			players = new Player[count];
			volumeControls = new VolumeControl[count];
			for (int i = 0; i < count; i++) {
				stream = getClass().getResourceAsStream(i + "." +
						fileExtension);
				players[i] = Manager.createPlayer(stream,
						"audio/" + mimeSubtype);
				players[i].realize();
				// getControl returns null when the player has no volume control, and setVolume
				// skips such entries.
				volumeControls[i] = (VolumeControl) ((Controllable) players[i]).
						getControl("VolumeControl");
			} // end for
			stream = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	private void selectSound(int sound) {
		if (sound < 0 || sound >= players.length) {
			System.out.println("soundOpen Error!");
			return;
		}
		// rewind runs while currentIndex still names the old clip, so the old clip is the one
		// stopped.
		if (currentIndex != sound) {
			rewind();
			currentIndex = sound;
		}
	}

	public void play(int sound, int loopCount) {
		selectSound(sound);
		if (sound < 0 || sound >= players.length) {
			return;
		}

		if (players[currentIndex] == null) {
			return; // init error
		}
		// A running clip is not restarted, and its loop count stays as it was even if loopCount
		// differs.
		if (players[currentIndex].getState() == Player.STARTED) {
			return; // is playing
		}

		try {
			playingState[0] = currentIndex;
			playingState[1] = loopCount;
			
			// Zero is skipped because MMAPI rejects a loop count of 0; -1 means loop without end.
			if (loopCount != 0) {
				players[currentIndex].setLoopCount(loopCount);
			}
				
			players[currentIndex].start();
		} catch (Exception e) {
			playingState[0] = -1;
			playingState[1] = -1;
		}
	} // end of function

	public void pause() {
		try {
			if (players[currentIndex] == null) {
				return; // init error
			}
			if (players[currentIndex].getState() == Player.STARTED) {
				players[currentIndex].stop();
			}
		} catch (Exception e) {
		}
	} // end of function

	public void rewind() {
		try {
			if (players[currentIndex] == null) {
				return; // init error
			}
			if (players[currentIndex].getState() == Player.STARTED) {
				// playingState is cleared here, when a started sound is stopped, and by a play that
				// fails. A paused sound keeps its position.
				playingState[0] = -1;
				playingState[1] = -1;
				players[currentIndex].stop();
				players[currentIndex].setMediaTime(0L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // end of function

	public void setVolume(int volume) {
		try {
			for (int i = 0; i < playerCount; i++) {
				if (volumeControls[i] != null) {
					// MMAPI levels run 0 to 100, so volume 0 to 5 covers the range; volume 3 gives
					// 60.
					volumeControls[i].setLevel(volume * 20);
				}
			}
		} catch (Exception e) {
		}
	}

	public void release() {
		// Each player is closed to free its resources. After this, play must not be called,
		// because selectSound reads players.length outside any try.
		for (int i = 0; i < playerCount; i++) {
			if (players[i] != null) {
				players[i].close();
			}
		}
		players = null;
		stream = null;
		System.gc();
	}

	public void setPosition(long position) {
		try {
			// MMAPI media time is in microseconds, and only the current clip is moved.
			players[currentIndex].setMediaTime(position);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * MIDI, for example, loads "1.mid" as "audio/midi". Any other type leaves both strings null,
	 * which concatenation turns into the text "null".
	 */
	private void setSoundType(int type) {
		switch (type) {
		case AMR_TYPE:
			fileExtension = "amr";
			mimeSubtype = "amr";
			break;

		case MIDI_TYPE:
			fileExtension = "mid";
			mimeSubtype = "midi";
			break;

		case WAV_TYPE:
			fileExtension = "wav";
			mimeSubtype = "x-wav";
			break;

		default:
			break;
		}
	}
}
