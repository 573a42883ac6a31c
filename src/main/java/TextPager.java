import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Breaks a string into lines and pages that fit a box and draws one page, optionally sliding to
 * another. "/n" ends a line and "/p" ends a page; any other "/" is drawn as is.
 */
public class TextPager {
	private String text;
	int width;
	int height;
	private Font font;
	private int linesPerPage;
	private int maxLineWidth;
	private int pageCount;

	/**
	 * lineStarts[k] is the number of lines before page k, so page k shows lines lineStarts[k] to
	 * lineStarts[k+1]-1. lineStarts[0] is 0.
	 */
	private int[] lineStarts;
	/**
	 * Two slots per line: charEnds[2L] is the index of line L's first character and charEnds[2L+1]
	 * its last, inclusive. Example: "ab/ncd" gives 0,1 then 4,5.
	 */
	private int[] charEnds;
	private int lineWidth;

	// Used in setText()
	private int wordLength;
	private int wordWidth;
	private int charPosition;
	private int lineCharCount;
	private int totalLines;
	private int charEndCount;
	private int lineCount;
	private int textLength;

	/**
	 * Defaults to the 128x160 size KeyMapper gives for the screen.
	 */
	public TextPager() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		setSize(128, 160);
	}

	/**
	 * clear text of TextBox object.
	 */
	public void clear() {
		text = null;
		lineStarts = null;
		charEnds = null;
	}

	/**
	 * compute nessesory field from font and size
	 */
	private void computeLayout() {
		// A box this small keeps the previous layout values and does not re-break the text.
		if (width < 24 || height < 22) {
			System.out.println("TextBox create failed: size too small.");
			return;
		}
		// Layout depends on font and size, so any change re-breaks text already set. Lines may use
		// the width minus 4 pixels.
		maxLineWidth = width - 4;
		// Each row is the font height plus 2 pixels. With height 160 and a 16-pixel font,
		// (160-2)/18 gives 8 lines per page.
		linesPerPage = (height - 2) / (font.getHeight() + 2);
		// should re-cut the text
		if (text != null)
			setText(text);
	}

	// Helper function used in setText
	private void breakLine(int fix) {
		// Ends the current line at charPosition minus 2*fix, so fix 1 drops a two-character "/n"
		// token. The next line starts at charPosition+1. When the page holds linesPerPage lines, a
		// page boundary is recorded.
		lineCharCount++; // Count this line
		lineWidth = 0; // Clear
		charEnds[++charEndCount] = charPosition - (fix << 1);
		charEnds[++charEndCount] = charPosition + 1; // Skip space
		// If linesPerPage is 0, the count is already 1 here, so no page is ever closed for being
		// full.
		if (lineCharCount == linesPerPage) { // A page full
			pageCount++;// Enlarge pager count
			totalLines += lineCharCount;
			lineStarts[++lineCount] = totalLines; // Record page
			lineCharCount = 0; // Clean for new page
		} // end if
	}

	/**
	 * set text to TextBox, and break it into lines
	 * 
	 * @param text
	 *            text to be set
	 */
	public void setText(String text) {
		// A null text throws NullPointerException on length(). An empty text returns here with no
		// pages, and drawPage draws nothing for it.
		this.text = text;
		textLength = text.length();
		if (textLength == 0) {
			pageCount = 0;
			return;
		}
		// Each line takes two charEnds slots, so both arrays allow up to textLength lines.
		lineStarts = new int[textLength + 1]; // Must larger than actual
		charEnds = new int[textLength << 1];

		charPosition = 0;
		wordLength = 0;
		wordWidth = 0;

		lineWidth = 0;
		lineCharCount = 0;
		totalLines = 0;
		lineCount = 0;

		charEndCount = 0;
		lineStarts[lineCount] = 0; // New Line
		charEnds[charEndCount] = 0; // Orginal

		pageCount = 0;

		while (charPosition < textLength) { // ****** Main loop
			String ch = text.substring(charPosition, charPosition + 1);
			// Comparing one-character strings with "A" and "z" also admits [ \ ] ^ _ ` as word
			// characters. Such runs are measured as one word. Digits, spaces and other characters
			// go one at a time and can end a line anywhere.
			if (ch.compareTo("A") >= 0 && ch.compareTo("z") <= 0) // in range "A".."z"
			{
				wordLength = 1;
				while (charPosition + wordLength < textLength &&
						text.substring(charPosition + wordLength, charPosition
								+ wordLength + 1).compareTo("A") >= 0 &&
						text.substring(charPosition + wordLength, charPosition
								+ wordLength + 1).compareTo("z") <= 0) {
					wordLength++;
				}
				// A word wider than a whole line is laid out character by character and split
				// wherever a character does not fit.
				wordWidth = font.substringWidth(text, charPosition, wordLength);
				// It's one very long word. Have to break it and print first
				// parts
				if (wordWidth > maxLineWidth) {
					for (int n = 0; n < wordLength; n++) {
						String s = text.substring(charPosition, charPosition +
								1);

						wordWidth = font.stringWidth(s);
						if (lineWidth + wordWidth > maxLineWidth) {
							// The line ends before this character, which starts the next line.
							charPosition--;
							breakLine(0);
							charPosition++;
							lineWidth = wordWidth;
						} else
							lineWidth += wordWidth;

						charPosition++;
					} // end for
				} // end if ( wordwidth > maxwidth )

				// new line to start the word
				else {
					if (lineWidth + wordWidth > maxLineWidth) {
						// Stepping back one makes breakLine end the current line just before the
						// word and start the next line at the word.
						charPosition--;
						breakLine(0);
						charPosition += wordLength; // next word
						lineWidth = wordWidth;
					}
					// Simple append
					else {
						charPosition += wordLength;
						lineWidth += wordWidth;
					}
				} // end else // next word on same line
				continue;
			}

			// Not in that range, then check token as "/n", "/p" or others
			if (ch.equals("/")) {
				++charPosition;
				// Read the next character,it is if break line or break page
				if (charPosition < textLength) {
					String s = text.substring(charPosition,
							charPosition + 1);
					// Break line
					if (s.equals("n")) {
						// Read the last two words "/", "n"
						if (charPosition == textLength - 1) {
							// When "/n" or "/p" are the last two characters, the loop stops with
							// charPosition on "/". The final line then ends before the token, and
							// no empty line is added.
							--charPosition;
							break;
						}

						breakLine(1);
					} else if (s.equals("p")) {
						// Read the last two words "/", "p"
						if (charPosition == textLength - 1) {
							--charPosition;
							break;
						}

						// Same as breakLine with fix 1, but it always closes the page, however few
						// lines it holds.
						lineCharCount++; // Include this token
						lineWidth = 0; // Clear
						charEnds[++charEndCount] = charPosition - 2;
						charEnds[++charEndCount] = charPosition + 1; // Skip
						// space
						++pageCount; // Enlarge pager count
						totalLines += lineCharCount;
						lineStarts[++lineCount] = totalLines; // Record page
						lineCharCount = 0; // Clean for new page
					// It is only a slash '/'
					} else {
						// A "/" not followed by n or p is measured and drawn as an ordinary
						// character.
						--charPosition; // return orignal pos
						lineWidth += font.stringWidth("/");
						if (lineWidth >= maxLineWidth) {
							if (lineWidth > maxLineWidth) {
								--charPosition; // return original pos
							}
							// Return the width of this char
							// old + this > max
							breakLine(0);
						} // not full line
					}	
					++charPosition; // post break token
				}				
			// Other else characters, number
			} else {
				lineWidth += font.stringWidth(ch);
				// A line that is exactly full keeps this character. On overflow, charPosition
				// steps back so this character starts the next line.
				if (lineWidth >= maxLineWidth) {
					if (lineWidth > maxLineWidth)
						--charPosition; 
					breakLine(0);
				} // not full line
				++charPosition; // Increase pos for loop
			}
		} // end while

		// Exist last line or not
		if (lineCharCount != 0 || lineWidth != 0) {
			// Closes the unfinished last line and page. totalLines gets +1 for that line, and the
			// line ends at the character before charPosition.
			pageCount++;
			totalLines += lineCharCount + 1;
			charEnds[++charEndCount] = charPosition-1;
			lineStarts[++lineCount] = totalLines;
		} // end if
	} // End of SetText;

	/**
	 * set TextBox's font
	 * 
	 * @param font
	 *            new Font
	 */
	public void setFont(Font font) {
		this.font = font;
		computeLayout();
	}

	/**
	 * set TextBox's size
	 * 
	 * @param width
	 *            the size to set
	 * @param height
	 *            the size to set
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		computeLayout();
	}

	public int getPageCount() {
		// At least 1, so an empty text still counts as one page.
		return Math.max(1, pageCount);
	}

	public int getPageHeight(int page) {
		// Example: 3 lines with a 16-pixel font give 3*18 = 54 pixels. page+1 must not exceed
		// pageCount.
		return (font.getHeight() + 2) * (lineStarts[page+1] - lineStarts[page]);
	}

	/**
	 * Get offset of cursor by height and drawing method
	 * 
	 * @param direction
	 *            the drawing method
	 * @return the offset
	 */
	public int getCursorOffset(int direction) {
		switch (direction) {
		case 0: // vertical, page moves up
		case 2: // vertical, page moves down
			// Pixels left below the last full row: height 160 with 18-pixel rows leaves 160 % 18 =
			// 16. Only vertical slides use it.
			return height % (font.getHeight() + 2);
		}
		return 0;
	}

	/**
	 * Draw this TextBox on the Graphics objects
	 * 
	 * @param g
	 *            the object to draw
	 * @param x
	 *            top left corner x position
	 * @param y
	 *            top left corner y position
	 * @param color
	 *            the color of text
	 * @param outColor
	 *            the outline of text ( < 0 to disable outline draw )
	 * @param index
	 *            the page index to draw
	 * @param nextPage
	 *            the page index at next page
	 * @param timer
	 *            timer to express the animation
	 * @param border
	 *            border of timer
	 * @param dir
	 *            the drawing direction of page
	 * @param isClip
	 *            the flag of limit drawing region or not
	 * @param isCenterTotalText
	 *            the flag of center of total text or not
	 */
	public void drawPage(Graphics g, int x, int y,
			int color, int outColor, int index, int nextPage, int timer,
			int border, int dir, boolean isClip, boolean isCenterTotalText) {
		if (text == null) {
			return;
		}
		if (textLength == 0) {
			return;
		}

		// index must be below pageCount. Larger indexes only log and return.
		if (index >= pageCount) {
			System.out.println("TextBox page over flow:" + (index+1) + "/" + pageCount);
			return;
		}

		g.setColor(color);
		g.setFont(font);
		if (isClip)
			g.setClip(x, y, width, height);

		int xDiff1 = 0, yDiff1 = 0, xDiff2 = 0, yDiff2 = 0;
		// (i + lineStarts[index] << 1) parses as ((i + lineStarts[index]) << 1) because + binds
		// tighter than <<. That gives the first charEnds slot of the line.
		for (int i = 0; i < lineStarts[index+1] - lineStarts[index]; i++) {
			// draw animation of direction ( when nextPage > -1 )
			if (nextPage > -1 && nextPage < pageCount) {
				// timer runs from 0 to border, and border must be positive: border 0 with timer 0
				// divides by zero below.
				if (timer > border) {
					System.out.println("TextBox index error:" + timer + "/" + border);
					return;
				}
				switch (dir) {
				case 1: // horizontal, towards +x
					// The current page moves by width*timer/border, and the next page sits one
					// width behind it. Width 128, timer 5 and border 10 give 64 and -64.
					xDiff1 = (width * timer / border);
					xDiff2 = -width + xDiff1;
					break;
				case 3: // horizontal, towards -x
					xDiff1 = -(width * timer / border);
					xDiff2 = width + xDiff1;
					break;
				case 0: // vertical, towards -y
					if (isCenterTotalText) {
						yDiff1 = -(height * timer / border);
						yDiff2 = height + yDiff1;
					} else {
						// Without centering, the slide distance is the height minus the unused
						// getCursorOffset strip.
						yDiff1 = -((height - getCursorOffset(dir)) * timer / 
								border);
						yDiff2 = height + yDiff1 - getCursorOffset(dir);
					}
					break;
				case 2: // vertical, towards +y
					if (isCenterTotalText) {
						yDiff1 = height * timer / border;
						yDiff2 = -height + yDiff1;
					} else {
						yDiff1 = (height - getCursorOffset(dir)) * timer / 
								border;
						yDiff2 = -height + yDiff1 + getCursorOffset(dir);
					}
					break;
				default:
					System.out.println("TextBox direct error:" + dir);
					return;
				}
				if (outColor < 0) {
					// Centered mode moves the page's block of lines down by half the unused
					// height.
					if (isCenterTotalText) {
						g.drawString(text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff1, y + ((height - (lineStarts[index+1] - 
									lineStarts[index]) * (font.getHeight() + 2)) >> 1) 
									+ i * (font.getHeight() + 2) + yDiff1, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawString(text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff1, y + i * (font.getHeight() + 2) 
								+ yDiff1, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					if (isCenterTotalText) {
						drawOutlinedString(g, 
								text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff1, y + ((height - (lineStarts[index+1] - 
									lineStarts[index]) * (font.getHeight() + 2)) >> 1) 
									+ i * (font.getHeight() + 2) + yDiff1, Graphics.TOP | Graphics.HCENTER, color, outColor);
					} else {
						drawOutlinedString(g, text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff1, y + i * (font.getHeight() + 2) + yDiff1, 
								Graphics.TOP | Graphics.HCENTER, color, outColor);
					}
				}
			} else {
				if (outColor < 0) {
					if (isCenterTotalText) {
						g.drawString(text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1), y + ((height - (lineStarts[index+1] - 
									lineStarts[index]) * (font.getHeight() + 2)) >> 1) 
									+ i * (font.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawString(text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1), y + i * (font.getHeight() + 2), 
								Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					if (isCenterTotalText) {
						drawOutlinedString(g, 
								text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1), y + ((height - (lineStarts[index+1] - 
									lineStarts[index]) * (font.getHeight() + 2)) >> 1) 
									+ i * (font.getHeight() + 2), Graphics.TOP | Graphics.HCENTER, color, outColor);
					} else {
						drawOutlinedString(g, 
								text.substring(charEnds[i + lineStarts[index] << 1], 
								charEnds[(i + lineStarts[index] << 1) + 1] + 1), 
								x + (width >> 1), y + i * (font.getHeight() + 2), Graphics.TOP | Graphics.HCENTER, color, outColor);
					}
				}
			}
		}

		// Draws the incoming page with the xDiff2 and yDiff2 values set in the loop above.
		if (nextPage > -1 && nextPage < pageCount && timer <= border) {
			// draw animation of direction
			for (int i = 0; i < lineStarts[nextPage+1] - lineStarts[nextPage]; i++) {
				if (outColor < 0) {
					if (isCenterTotalText) {
						g.drawString(text.substring(charEnds[i + lineStarts[nextPage] << 1], 
								charEnds[(i + lineStarts[nextPage] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff2, y + ((height - (lineStarts[nextPage+1] - 
									lineStarts[nextPage]) * (font.getHeight() + 2)) >> 1) 
									+ i * (font.getHeight() + 2) + yDiff2, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawString(text.substring(charEnds[i + lineStarts[nextPage] << 1], 
								charEnds[(i + lineStarts[nextPage] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff2, y + i * (font.getHeight() + 2) 
								+ yDiff2, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					if (isCenterTotalText) {
						drawOutlinedString(g, 
								text.substring(charEnds[i + lineStarts[nextPage] << 1], 
								charEnds[(i + lineStarts[nextPage] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff2, y + ((height - (lineStarts[nextPage+1] - 
									lineStarts[nextPage]) * (font.getHeight() + 2)) >> 1) 
									+ i * (font.getHeight() + 2) + yDiff2, Graphics.TOP | Graphics.HCENTER, color, outColor);
					} else {
						drawOutlinedString(g, 
								text.substring(charEnds[i + lineStarts[nextPage] << 1], 
								charEnds[(i + lineStarts[nextPage] << 1) + 1] + 1), 
								x + (width >> 1) + xDiff2, y + i * (font.getHeight() + 2) 
								+ yDiff2, Graphics.TOP | Graphics.HCENTER, color, outColor);
					}				
				}
			}
		}

		// At rest (timer 0), non-centered and sliding down, the page after index is also drawn
		// just below, shifted by height less getCursorOffset. index+1 < pageCount keeps
		// lineStarts[index+2] in range.
		if (timer == 0 && !isCenterTotalText && dir == 2 &&
				index + 1 > -1 && index + 1 < pageCount) {
			// draw the following page below the current one
			for (int i = 0; i < lineStarts[index + 2] - 
					lineStarts[index + 1]; i++) {
				if (outColor < 0) {
					g.drawString(text.substring(
							charEnds[i + lineStarts[index + 1] << 1], 
							charEnds[(i + lineStarts[index + 1] << 1) + 1] + 1), 
							x + (width >> 1), y + i * (font.getHeight() + 2) + 
									height + yDiff1 - getCursorOffset(dir), 
							Graphics.TOP | Graphics.HCENTER);
				} else {
					drawOutlinedString(g, 
							text.substring(
							charEnds[i + lineStarts[index + 1] << 1], charEnds[(i + 
							lineStarts[index + 1] << 1) + 1] + 1), x + (width >> 1), 
									y + i * (font.getHeight() + 2) + height + 
									yDiff1 - getCursorOffset(dir), Graphics.TOP | 
									Graphics.HCENTER, color, outColor);
				}
			}
		}
		// The clip is reset to the full screen whether or not isClip set it.
		g.setClip(0, 0, KeyMapper.SCREEN_WIDTH, (KeyMapper.SCREEN_HEIGHT));
	}

	/**
	 * Draws four outline copies one pixel left, right, up and down, then the text on top. Leaves
	 * the graphics color set to textColor.
	 */
	public static void drawOutlinedString(Graphics graphics, String text,
			int x, int y, int anchor, int textColor, int outlineColor) {
			
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);

		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}
}
