package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text block wrapped to a rectangle when built and drawn one page at a time. Colour changes are
 * stored as TextCursor entries keyed by wrapped line and character index.
 */
public class WrappedText
{
	public GameContext parent = null;
	
	public String[] lines;	//array of the lines, wrapped to the width specified
	
	public int charLimit;
	
	public int pageColor;
	public int currentColor;
	
	public boolean overflowed;
	public boolean atEnd;
	
	public int x;			//bounding rectangle x,y encloses the text block
	public int y;
	public int width;
	public int height;
	public int askedX;		//the x asked for, on which an auto width box is centred
	
	public int charWidth;
	public int lineHeight;
	public int charsShown;
	public int scrollOffset;
	
	public int lineCount;
	public int firstLine;
	
	public int alignment;
	public int visibleLines;
	
	public int textX;
	public int textY;
	
	public Vector cursors;
	public TextCursor cursor;
	public int cursorAdvance;
	
	public int totalLength;
	
	public boolean shadow;
	public int background;
	public int borderStyle;
	
	public int padding;
	
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	
	//border tile layout, computed on the first paint
	public Rect borderTile = null;
	public int borderCols = -1;
	public int borderTileWidth = 0;
	public int borderRows = 0;
	public int borderTileHeight = 0;
	public int borderRemainderX = 0;
	public int borderRemainderY = 0;
	
	public WrappedText(ScriptInterpreter interpreter, GameContext context, String text, int x, int y, int width, int height, int chars_per_pause, int horizontal_spacing, int line_spacing, int alignment_flags, int border_type, int text_padding, int bg_color, boolean outline, int clipping_x, int clipping_y, int clipping_width, int clipping_height)
	{
		parent = context;
		
		//store the bounding box
		this.x = x;
		this.askedX = x;
		this.y = y;
		this.width = width;
		this.height = height;

		//configure display-specific attributes
		charLimit = chars_per_pause;
		this.charWidth = horizontal_spacing;
		this.lineHeight = line_spacing;
		this.alignment = alignment_flags;
		this.clipX = clipping_x;
		this.clipY = clipping_y;
		// An all-zero clip rectangle means none was given, so the whole screen is used.
		if (clipping_x == 0 && clipping_y == 0 && clipping_width == 0 && clipping_height == 0)
		{
			//no clipping given
			this.clipWidth = Config.screenWidth;
			this.clipHeight = Config.screenHeight;
		}
		else{
			//clipping rect was given as per usual
			this.clipWidth = clipping_width;
			this.clipHeight = clipping_height;
		}
		this.shadow = outline;	
		// Non-negative values are palette indices. Negative values are kept as they are, and paint
		// treats -1 as no fill.
		if (bg_color >= 0)
		{
			//palette index is turned into a colour
			this.background = context.palette.colorAt(bg_color);
		}
		else{
			this.background = bg_color;
		}
		this.padding = text_padding;
		this.borderStyle = border_type;
		
		this.overflowed = false;
		this.atEnd = false;
		
		this.charsShown = 0;
		this.pageColor = -1;
		
		// wrapText rebuilds cursors and totalLength, so it must run before cursorAt(0). It reads
		// width and padding, which are already set above.
		lines = wrapText(text, interpreter);	//parse the string and wrap it
		
		lineCount = lines.length;
		
		//get first cursor
		cursor = cursorAt(0);
		
		// A width or height of -1 means auto size. A charWidth or lineHeight of -1 means font
		// metrics are used instead of a fixed step.
		if (width == -1)
		{
			//width is auto and taken from the first line
			if (charWidth == -1)
			{
				this.width = Config.font.stringWidth(lines[0]);
			}
			else{
				this.width = charWidth * lines[0].length();
			}
			// Padding goes on both sides: padding 4 and a 100 pixel line give width 108.
			this.width += (padding << 1);	//the width of the text rectangle includes the padding
			
			if (this.height < Config.fontHeight)
			{
				this.height	= Config.fontHeight;
			}

			//re-align x according to width
			this.x = x - (this.width >> 1);
			
			visibleLines = lines.length;
			lineCount = lines.length;
			
			//compute height
			if (lineHeight == -1)
			{
				this.height = visibleLines * Config.fontHeight;
			}
			else{
				this.height = visibleLines * lineHeight;
			}
		}
		else if (height == -1)
		{
			//height is auto and will be a multiple of the line spacing
			if (lineHeight == -1)
			{
				this.height = lineCount * Config.fontHeight;
			}
			else{
				this.height = lineCount * lineHeight;
			}			
			visibleLines = lineCount;
		}
		else if (lineHeight == -1)
		{
			//height is fixed, so it only leaves room for some lines
			visibleLines = this.height / Config.fontHeight;
		}
		else{
			//height and line spacing are both specified, fit in however many lines
			visibleLines = this.height / lineHeight;
		}
		
		//adjust x & y
		layout();
	}
	
	public void layout()
	{
		//align text correctly in the rectangle

		textX = x;
		textY = y;
		
		if (alignment != 0)
		{
			//bitwise AND 0x72 filters out the left/right flags
			switch (alignment & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE))
			{
				case Graphics.TOP:
					//nothing (y is already top)
					break;
				case Graphics.VCENTER:
					textY -= Config.fontHeight >> 1;
					break;
				case Graphics.BOTTOM:
				case Graphics.BASELINE:
					textY -= Config.fontHeight;
					break;
				default:
					break;
			}
			
			//horizontal position of the first line
			textX = alignedX(0, x, width, alignment);
		}
	}
	
	public int lineWidth(int lineIndex)
	{
		if (charWidth == -1)
		{
			return Config.font.stringWidth(lines[lineIndex]);
		}
		else{
			return charWidth * lines[lineIndex].length();
		}
	}
	
	//only the horizontal alignment flags are used here
	public int alignedX(int index, int ref, int w, int alignment)
	{
		if (index >= lines.length)
		{
			return 0;
		}

		//bitwise AND 0x0d filters out the bottom/middle/top flags
		switch (alignment & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER))
		{
			case Graphics.LEFT:
				return ref + padding;
			case Graphics.HCENTER:
				return ref + ((w - lineWidth(index)) >> 1);
			case Graphics.RIGHT:
				return ref + w - lineWidth(index) - padding;
			default:
				return ref;
		}
	}
	
	//returns array of strings, first index index corresponds to line number
	public String[] wrapText(String text, ScriptInterpreter interpreter)
	{
		String line = "";
		char[] c = null;
		Vector s = new Vector();
		StringBuffer buf = new StringBuffer();
		int len = text.length();
		int lineX = 0;
		int charW = 0;

		String value;
		
		cursors = new Vector();	//set the arrays
		int maxWidth = 0xFFFFFF;	//effectively no limit (for single-line texts)
		if (width != -1)
		{
			//room for padding
			maxWidth = width - (padding << 1);
		}
		
		for (int i = 0; i < len; i++)
		{
			char ch = text.charAt(i);
			
			switch(ch)
			{
				case '|':
					s.addElement(buf.toString());
					buf.delete(0, buf.length());
					lineX = 0;
					break;
				case '{':
					int pos;
					// Codes must be complete. A '{' as the last character makes charAt throw, and
					// a missing ',' or '}' makes substringTo throw. Parsing starts at i + 3,
					// skipping the brace, the code letter and one further character.
					switch (text.charAt(i + 1))
					{
						case 'D':
							//value substitution
                            //first arg is the indirection count, second is the value
							
							pos = i + 3;
							line = substringTo(text, pos, ',');
							int tableIdx = Integer.parseInt(line);

							pos += line.length() + 1;
							
							line = null;
							
							line = substringTo(text, pos, '}');
							pos += line.length() + 1;
							
							int idx = Integer.parseInt(line);
							
							value = "" + resolveRef(interpreter, tableIdx, idx);
							
							c = value.toCharArray();

							for (int j = 0; j < value.length(); j++)
							{
								charW = Config.font.charWidth(c[j]);
								
								// The current line is closed here and the overflowing character
								// starts the next one. Breaks fall mid-word.
								if (lineX + charW > maxWidth)
								{
									s.addElement(buf.toString());
									buf.delete(0, buf.length());
									buf.append(c[j]);
								
									if (charWidth == -1)
									{
										lineX = charW;
									}
									else{
										lineX = charWidth;
									}
								}
								else{
									if (charWidth == -1)
									{
										lineX += charW;
									}
									else{
										lineX += charWidth;
									}
									
									buf.append(c[j]);
								}
							}
							
							// The loop's i++ then lands on the character after '}'.
							i = pos - 1;
							break;
						case 'I':
							//item substitution
							
							pos = i + 3;
							line = substringTo(text, pos, ',');
							tableIdx = Integer.parseInt(line);

							pos += line.length() + 1;
							
							line = null;
							
							line = substringTo(text, pos, ',');

							pos += line.length() + 1;
							
							idx = Integer.parseInt(line);
							
							// The first two args pick the table. The third is the indirection
							// count and the fourth the value for the field id.
							Table table = parent.tables.getTable(resolveRef(interpreter, tableIdx, idx), false);
							
							line = null;
							
							line = substringTo(text, pos, ',');
							
							pos += line.length() + 1;
							
							idx = Integer.parseInt(line);
							
							line = null;
							
							line = substringTo(text, pos, '}');
						
							pos += line.length() + 1;
						
							tableIdx = Integer.parseInt(line);
							
							// A missing table prints the literal text null.
							if (table == null)
							{
								value = "null";
							}
							else{
								value = formatItem(table, resolveRef(interpreter, idx, tableIdx));
							}

							c = value.toCharArray();

							for (int j = 0; j < value.length(); j++)
							{
								charW = Config.font.charWidth(c[j]);
								
								if (lineX + charW > maxWidth)
								{
									s.addElement(buf.toString());
									buf.delete(0, buf.length());
									buf.append(c[j]);
								
									if (charWidth == -1)
									{
										lineX = charW;
									}
									else{
										lineX = charWidth;
									}
								}
								else{
									if (charWidth == -1)
									{
										lineX += charW;
									}
									else{
										lineX += charWidth;
									}
									
									buf.append(c[j]);
								}
							}
							
							i = pos - 1;
							break;
						case 'M':
							//value substitution; the first two args are parsed but not used
							
							pos = i + 3;
							line = substringTo(text, pos, ',');
							tableIdx = Integer.parseInt(line);

							pos += line.length() + 1;
							
							line = null;
							
							line = substringTo(text, pos, ',');

							pos += line.length() + 1;
							
							idx = Integer.parseInt(line);
							
							line = null;
							
							line = substringTo(text, pos, ',');
							
							pos += line.length() + 1;
							
							idx = Integer.parseInt(line);
							
							line = null;
							
							line = substringTo(text, pos, '}');
							
							pos += line.length() + 1;
							
							tableIdx = Integer.parseInt(line);
							
							value = "" + resolveRef(interpreter, idx, tableIdx);
			
							c = value.toCharArray();

							for (int j = 0; j < value.length(); j++)
							{
								charW = Config.font.charWidth(c[j]);
								
								if (lineX + charW > maxWidth)
								{
									s.addElement(buf.toString());
									buf.delete(0, buf.length());
									buf.append(c[j]);
								
									if (charWidth == -1)
									{
										lineX = charW;
									}
									else{
										lineX = charWidth;
									}
								}
								else{
									if (charWidth == -1)
									{
										lineX += charW;
									}
									else{
										lineX += charWidth;
									}
									
									buf.append(c[j]);
								}
							}
							
							i = pos - 1;
							break;
						case 'R':
							//role substitution
							
							pos = i + 3;
							line = substringTo(text, pos, ',');
							tableIdx = Integer.parseInt(line);

							pos += line.length() + 1;
							
							line = null;
							
							line = substringTo(text, pos, ',');

							pos += line.length() + 1;
							
							idx = Integer.parseInt(line);
							
							Role character = parent.roles.get(resolveRef(interpreter, tableIdx, idx));
							
							line = null;
							
							line = substringTo(text, pos, ',');
							
							pos += line.length() + 1;
							
							idx = Integer.parseInt(line);
							
							line = null;
							
							line = substringTo(text, pos, '}');
						
							pos += line.length() + 1;
						
							tableIdx = Integer.parseInt(line);
							
							if (character == null)
							{
								value = "null";
							}
							else{
								value = formatRecord(character, resolveRef(interpreter, idx, tableIdx), 0);
							}

							c = value.toCharArray();

							for (int j = 0; j < value.length(); j++)
							{
								charW = Config.font.charWidth(c[j]);
								
								if (lineX + charW > maxWidth)
								{
									s.addElement(buf.toString());
									buf.delete(0, buf.length());
									buf.append(c[j]);
								
									if (charWidth == -1)
									{
										lineX = charW;
									}
									else{
										lineX = charWidth;
									}
								}
								else{
									if (charWidth == -1)
									{
										lineX += charW;
									}
									else{
										lineX += charWidth;
									}
									
									buf.append(c[j]);
								}
							}
							
							i = pos - 1;
							break;
						case 'C':
							//color substitution
							
							pos = i + 3;
							line = substringTo(text, pos, ',');
							tableIdx = Integer.parseInt(line);

							pos += line.length() + 1;
							
							line = null;
							
							line = substringTo(text, pos, '}');

							pos += line.length() + 1;
							
							idx = Integer.parseInt(line);
							
							idx = resolveRef(interpreter, tableIdx, idx);
							
							// A colour code adds no characters. The cursor only records where the
							// colour starts in the wrapped output: lineIndex is the line being
							// built, charIndex the offset in it. index is its own position in
							// cursors.
							TextCursor nextCursor = new TextCursor(this);
							nextCursor.lineIndex = s.size();
							nextCursor.charIndex = buf.length();
							nextCursor.index = cursors.size();
							
							// A resolved index of -1 gives black instead of a palette lookup.
							if (idx == -1)
							{
								nextCursor.color = 0;
							}
							else{			
								nextCursor.color = parent.palette.colorAt(idx);
							}
							
							cursors.addElement(nextCursor);

							i = pos - 1;
							break;
						default:
							//ignore this code, move on
							break;
					}
					
					break;
				default:
					charW = Config.font.charWidth(ch);
					
					if (lineX + charW > maxWidth)
					{
						//append char and create a new line
						s.addElement(buf.toString());
						buf.delete(0, buf.length());
						buf.append(ch);
					
						if (charWidth == -1)
						{
							lineX = charW;
						}
						else{
							lineX = charWidth;
						}
					}
					else{
						if (charWidth == -1)
						{
							lineX += charW;
						}
						else{
							lineX += charWidth;
						}
						
						buf.append(ch);
					}
					break;
			}
		}
		
		//terminate last line
		s.addElement(buf.toString());
		line = null;
		c = null;
		
		//get array

		String[] result = new String[s.size()];
		s.copyInto(result);
		
		// totalLength counts characters of the wrapped lines only, not '|' or brace codes. paint
		// compares it with the characters drawn to set atEnd.
		totalLength = 0;
		for (int i = 0; i < result.length; i++)
		{
			totalLength += result[i].length();
		}
		
		return result;
	}
	
	/**
	 * An indirection count of 0 returns the value itself, and -1 or -2 give 0. A positive count
	 * follows scratchArray that many times: with count 2, scratchArray[5] = 9 and scratchArray[9]
	 * = 3, value 5 resolves to 3. Other negative counts do one lookup, because the loop starts at
	 * 1.
	 */
	public int resolveRef(ScriptInterpreter interpreter, int indirections, int value)
	{
		int result;
		
		switch (indirections)
		{
			case 0:
				result = value;
				break;
			case -1:
				result = 0;
				break;
			case -2:
				result = 0;
				break;
			default:
				//follow the scratch array the given number of times
				result = interpreter.scratchArray[value];	//one deeper
				for (int i = 1; i < indirections; i++)
				{
					result = interpreter.scratchArray[result];	//one deeper
				}
				break;
		}
		
		return result;
	}
	
	/**
	 * This only acts after paint set overflowed. It carries the last drawn colour over through
	 * pageColor, so the next page does not fall back to the text colour.
	 */
	public void advanceScroll()
	{
		if (overflowed)
		{
			overflowed = false;
			
			//show next set of lines
			firstLine += visibleLines;
			
			scrollOffset += charsShown;
			
			charsShown = 0;
			pageColor = currentColor;	//need to persist palette
			
			//update the cursor...
			if (cursor != null)
			{
				//skip the cursors already used on the previous screen
				cursor = cursorAt(cursor.index + cursorAdvance);
			}
		}
	}
	
	//textColor is used as the text colour until a cursor changes it
	public void paint(Graphics g, int textColor)
	{
		//draw the border box
		if (borderStyle >= 0)
		{
			//fill inside
			if (background >= 0)
			{
				//fill the inside of the border with the allocated color
				g.setColor(background);
				g.setClip(0, 0, Config.screenWidth, Config.screenHeight);

				// The fill is inset 3 pixels on each side. The clip is reset first so an earlier
				// clip does not cut it.
				g.fillRect(x + 3, y + 3, width - 6, height - 6);
			}
			else if (background == -1)
			{
				//transparent background; do nothing
			}
			
			// borderCols of -1 marks the tile layout as not yet computed. Once computed it is
			// cached, so later changes to width, height or padding are not picked up.
			if (borderCols == -1)
			{
				borderTile = Drawing.getBorderTile(borderStyle, 4);
				
				borderTileWidth = borderTile.width;
				
				// Tiles must cover the inner width exactly. Example: width 100, padding 4 and tile
				// width 16 give 92 / 16 = 5 remainder 12, so 6 columns and borderRemainderX = 92 -
				// 96 = -4. That shifts the last tile left so it ends at x + width - padding.
				borderCols = (width - (padding << 1)) / borderTileWidth;
				//if width doesn't divide evenly, leftover must be made up
				if ((width - (padding << 1)) % borderTileWidth != 0)
				{
					borderCols++;
				}
				borderRemainderX = (width - (padding << 1)) - borderCols * borderTileWidth;
				
				// Tile 4 gives the horizontal step and tile 5 the vertical one.
				borderTile = Drawing.getBorderTile(borderStyle, 5);
				
				borderTileHeight = borderTile.height;
				
				borderRows = (height - (padding << 1)) / borderTileHeight;
				//not forgetting the partial row if no even division
				if ((height - (padding << 1)) % borderTileHeight != 0)
				{
					borderRows++;
				}
				borderRemainderY = (height - (padding << 1)) - borderRows * borderTileHeight;
			}
			
			int x_ = x + padding;
			for (int column = 0; column < borderCols; column++)
			{
				if (column == borderCols - 1)
				{
					x_ += borderRemainderX;
				}
				
				//top middle
				Drawing.drawBorderPart(g, borderStyle, 4, x_, y, 0);
				
				//bottom middle
				Drawing.drawBorderPart(g, borderStyle, 8, x_, y + height, Graphics.LEFT | Graphics.BOTTOM);
				
				x_ += borderTileWidth;
			}
			
			int y_ = y + padding;
			for (int row = 0; row < borderRows; row++)
			{
				if (row == borderRows - 1)
				{
					y_ += borderRemainderY;
				}
				
				//left middle
				Drawing.drawBorderPart(g, borderStyle, 5, x, y_, 0);
				
				//right middle
				Drawing.drawBorderPart(g, borderStyle, 7, x + width, y_, Graphics.RIGHT | Graphics.TOP);
				
				y_ += borderTileHeight;
			}
		
			//draw outer border over the tiled areas
		
			//top right
			Drawing.drawBorderPart(g, borderStyle, 1, x + width, y, Graphics.RIGHT | Graphics.TOP);
				
			//bottom left
			Drawing.drawBorderPart(g, borderStyle, 2, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
	
			//bottom right
			Drawing.drawBorderPart(g, borderStyle, 3, x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
			
			//top left
			Drawing.drawBorderPart(g, borderStyle, 0, x, y, 0);
		}
		
		//draw text
		g.setFont(Config.font);
		
		int lx = 0;
		
		lx = alignedX(firstLine, x, width, alignment);
		
		int ty = textY;
		
		int c = 0;
		int lineSize = 0;
		int totalVisibleSize = 0;
		
        // pageColor of -1 means no colour has been chosen yet. textColor is then passed
        // straight to setColor as an RGB value.
        if (pageColor == -1)
        {
        	pageColor = textColor;
        	currentColor = textColor;
        }

		g.setColor(pageColor);

		// A local copy keeps cursor at the page start. advanceScroll moves cursor on by
		// cursorAdvance once the page changes.
		TextCursor nextCursor = cursor;
		cursorAdvance = 0;
			
		g.setClip(clipX, clipY, clipWidth, clipHeight);
        
        for (int idx = firstLine; idx < firstLine + visibleLines; idx++)
        {
        	if (idx >= lineCount)
        	{
        		//end of text
        		overflowed = true;
        		break;
        	}
        	else if (idx - firstLine >= lineCount)
        	{
        		//scrolled beyond end of text
        		overflowed = true;
        		break;
        	}
        	
        	lx = alignedX(idx, x, width, alignment);
        	
        	lineSize = lines[idx].length();
        	totalVisibleSize += lineSize;
        	
        	//skip drawing lines outside the clip area
        	boolean render = Clipper.rectsIntersect(clipX, clipY, clipWidth, clipHeight, lx, ty, width, Config.fontHeight);
        		
            //draw by character so colour changes can apply mid-line
        	for (int wc = 0; wc < lines[idx].length(); wc++)
            {
                //if coloured text starts at or before this char index, set the colour; a code at
                //a line's end colours from the start of the next line
                if (nextCursor != null && (nextCursor.lineIndex < idx || nextCursor.lineIndex == idx && nextCursor.charIndex <= wc))
                {
	                g.setColor(nextCursor.color);
	                currentColor = nextCursor.color;
	                //update cursor...
	                nextCursor = cursorAt(nextCursor.index + 1);
	                //set the cursor to be updated w/ advanceScroll when the lines are switched
	                cursorAdvance++;
                }
                
                if (render)
        		{
	                char ch = lines[idx].charAt(wc);
	
	                int colourSetForShadow = g.getColor();
	                if (this.shadow)
	                {
	                	//outline in black
	                	g.setColor(0);
	                	g.drawChar(ch, lx + 1, ty, 0);
	                	g.drawChar(ch, lx - 1, ty, 0);
	                	g.drawChar(ch, lx, ty - 1, 0);
	                	g.drawChar(ch, lx, ty + 1, 0);
	                	
	                	g.setColor(colourSetForShadow);
	                }
	                
	                g.drawChar(ch, lx, ty, 0);
	
	                if (charWidth == -1)
	                {
	                	lx += Config.font.charWidth(ch);
	                }
	                else{
	                	lx += charWidth;
	                }
        		}
	                
	            c++;
	            //stop once charLimit more characters have been shown since the last stop
	            if (charLimit != -1 && c >= charsShown && (c - charsShown) >= charLimit)
	            {
	            	charsShown = c;
	            	
	            	//the text continues onto a new section
	            	if (charsShown >= totalVisibleSize && idx + 1 == firstLine + visibleLines)
	            	{
	            		overflowed = true;
	            	}
	            	
	            	return;
	            }
            }//for each char
    		
    		if (lineHeight == -1)
            {
            	ty += Config.fontHeight;
            }
            else{
            	ty += lineHeight;
            }
        	
        	if (idx + 1 >= lineCount)
        	{
        		//end of text
        		overflowed = true;
        		break;
        	}
        	else if (idx + 1 - firstLine >= lineCount)
        	{
        		//scrolled beyond end of text
        		overflowed = true;
        		break;
        	}
        }
        
        //set overflow state
        overflowed = true;
        
        //set number of displayed chars
        charsShown = c;
        
    	// atEnd compares the characters of earlier pages plus this one with totalLength.
    	if (charLimit == -1 && scrollOffset + charsShown >= totalLength)
    	{
    		atEnd = true;
    	}
    	else if (overflowed && scrollOffset + charsShown >= totalLength)
    	{
    		//either the character limit was used or text overflowed the box
    		atEnd = true;
    	}
    	//otherwise previous value is maintained
	}
	
	/**
	 * -2 gives the address, -1 the name and 0 the label. Other ids are cast to byte, so values
	 * outside -128..127 wrap.
	 */
	public static String formatItem(Table t, int fieldID)
	{
		switch (fieldID)
		{
			case -2:
				return t.address + "";
			case -1:
				return t.name;
			case 0:
				return t.label;
			default:
				return t.getValue((byte)fieldID) + "";
		}
	}
	
	/**
	 * -1 picks names[nameIdx]. Other ids are cast to byte, as in formatItem.
	 */
	public static String formatRecord(Role r, int fieldID, int nameIdx)
	{
		switch (fieldID)
		{
			case -1:
				return r.names[nameIdx];
			case 0:
				return r.stats.get((byte)0, false);
			default:
				return r.getStat((byte)fieldID) + "";
		}
	}
	
	/**
	 * When the terminator is absent, indexOf returns -1 and substring throws.
	 */
	public static String substringTo(String from, int pos, char terminator)
	{
		int to = from.indexOf(terminator, pos);
		
		String result = from.substring(pos, to);
			
		return result;
	}
	
	/**
	 * After this, cursors is null, so paint and cursorAt can no longer be called.
	 */
	public void release()
	{
		//drop references for GC
		parent = null;
		lines = null;
		cursor = null;
		cursors.removeAllElements();
		cursors = null;
	}
	
	/**
	 * Returns null past the end, which stops cursor handling in paint.
	 */
	public TextCursor cursorAt(int idx)
	{
		if (idx < cursors.size())
		{
			return (TextCursor)cursors.elementAt(idx);
		}
		return null;
	}
}
