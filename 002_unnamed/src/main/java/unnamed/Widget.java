/*
 * A base for drawn UI elements that keeps its layout in two arrays indexed by constants and raw
 * offsets. props holds bytes (image modes, font line height, padding, alignment, focus state,
 * index, selection and child count), and values holds ints (bounds, colours, text width, image
 * sizes). Subclasses paint in the order paintImages, drawText, paintBorder. Focus state picks
 * between the two backgrounds and turns on the blinking border. Text may carry inline colour tags
 * of the form '^', one count digit, then six hex digits. textWidth, drawText, findLineBreak and
 * wrapLines all skip those 8 characters and honour the tag. A container's handleKey moves the
 * selected index through a grid of children, and updateSelection then pushes focus to the matching
 * child.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget {
	public short size = 72;

	public Listener owner;
	
	public byte tick = 0;

	/**
	 * This single font is shared by all widgets for measuring and drawing.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public void onKey( int k ){}
	
	public void onInit() {}
		
	public final void tick(){
		// tick cycles 0..99, one step per paint, and drives the border blink.
		tick = (byte) ( (tick+1) % 100);
	}

	public void paint(Graphics g, int sx, int sy){
		tick();
	}

	/**
	 * Only the first props[0x0D] entries are visited by the loops below.
	 */
	public Widget[] children;

	public boolean bordered = true;		
	public boolean selected; 
	public boolean tiled;
	public boolean hidden = false;
	public boolean locked = false;

	// props[0x0C] holds the selected child index, props[0x0D] the child count
	public byte[] props;
	
	public static final int WIDGET_STATE_NONFOCUSED = 0;
	public static final int WIDGET_STATE_FOCUSED = 1;
	public static final int WIDGET_STATE_IGNORE = 2;
	
	// IDs correlate to indexes in props array
	public static final int WIDGET_PROP_BGRIMAGE_01 = 0x00;
	public static final int WIDGET_PROP_BGRIMAGE_02 = 0x01;
	public static final int WIDGET_PROP_FONT_SPACE = 0x02;
	public static final int WIDGET_PROP_TEXT_ALIGN_H = 0x04;
	public static final int WIDGET_PROP_TEXT_ALIGN_V = 0x05;
	public static final int WIDGET_PROP_IMAGE_ALIGN_H = 0x06;
	public static final int WIDGET_PROP_FOCUS_STATE = 0x09;
	public static final int WIDGET_PROP_TRANSPARENT = 0x10;
	public static final int WIDGET_PROP_IMAGE_ALIGN_V = 0x11;
	
	public static final int WIDGET_IMAGE_MODE_TRANSFLIP_VM 	= 0x04;

	// 0-3 bounds, 4-9 colors, 10 text width, 11-14 background image sizes
	public int[] values;

	public static final int WIDGET_IMAGE_BG0_WIDTH_IX = 0x0B;
	public static final int WIDGET_IMAGE_BG0_HEIGHT_IX = 0x0C;
	public static final int WIDGET_IMAGE_BG1_WIDTH_IX = 0x0D;
	public static final int WIDGET_IMAGE_BG1_HEIGHT_IX = 0x0E;
	public static final int WIDGET_TEXT_WIDTH_IX = 0x0A;
	
	// backgrounds for the unfocused and the focused state
	public Image[] images = new Image[2];

	public int tagRemaining = 0;
	public String tagColor = null;

	public String kind;

	/**
	 * props[2] comes from the width of one CJK ideograph and serves below as the height of a text
	 * line. props[3] is padding, half of which offsets text. props[0x0F] is the line count, and
	 * props[8] is the grid step. Both alignment props start centred (1).
	 */
	public Widget() {
		props = new byte[18]; 
		values = new int[15];
		props[WIDGET_PROP_FONT_SPACE] = (byte) font.charWidth('\u4e00');
		props[0x03] = 4;
		props[0x0F] = 1;
		props[WIDGET_PROP_TEXT_ALIGN_H] = 1;
		props[WIDGET_PROP_TEXT_ALIGN_V] = 1;
		props[WIDGET_PROP_IMAGE_ALIGN_H] = 1;
		props[0x07] = 1;
		props[0x08] = 1;
		values[0x04] = 0x444444;
		values[0x06] = 0xFFFFFF;
		values[0x08] = 0xFFFFFF;
		values[0x09] = 0xFFFFFF;
		values[0x05] = 0x999999;
		strings = new String[4];

		// strings[2] is the command and strings[3] the displayed text, which starts empty, never
		// null.
		strings[2] = "cmd";
		strings[3] = "";
		
	}

	public final Image getImage(int image_ix){
		if( null != images )
			return images[image_ix];
		return null;
	}
	
	public final void setFirstImage(Image value){
		images[0] = value;
		if(null != images[0]){
			// The image size is cached so that drawImage and the tiling loop can centre it.
			values[WIDGET_IMAGE_BG0_WIDTH_IX] = images[0].getWidth();
			values[WIDGET_IMAGE_BG0_HEIGHT_IX] = images[0].getHeight();
		}
	}
	
	public final void setSecondImage(Image value){
		images[1] = value;
		if( null != images[1] ){
			values[WIDGET_IMAGE_BG1_WIDTH_IX] = images[1].getWidth();
			values[WIDGET_IMAGE_BG1_HEIGHT_IX] = images[1].getHeight();
		}
	}
	
	public final void setTransparent(boolean value){
		props[WIDGET_PROP_TRANSPARENT] = (byte)(( value) ? 0x01 : 0x00);
	}
	
	public final void setTextColor(int value){
		values[0x08] = value;
		// The colour passes down to every child, which passes it on recursively.
		for(int i=0; i < props[0x0D]; i++)
			children[i].setTextColor( values[0x08] );
	}

	public final void setBackColor(int value){
		values[0x04] = value;
	}

	public final void setBorderColor(int value){
		values[0x06] = value;
		for(int i=0; i < props[0x0D]; i++)
			children[i].setBorderColor( values[0x06] );
	}

	public final void setState(int value){
		props[WIDGET_PROP_FOCUS_STATE] = (byte) value;
	}

	public final void setHighlightColor(int value){
		values[0x07] = value;
	}

	public final void setSelectedColor(int value){
		values[0x05] = value;
	}

	public final void setImageHAlign(int value){
		props[WIDGET_PROP_IMAGE_ALIGN_H] = (byte) value;
	}

	public final int getHeight(){
		return values[0x03];
	}

	public void setX(int value){
		values[0x00] = value;
	}

	public void setY(int value){
		values[0x01] = value;
	}

	public void setWidth(int value){
		values[0x02] = value;
	}

	public void setHeight(int value){
		values[0x03] = value;
	}

	public final void setCommand(String value){
		strings[2] = value;
	}
	
	public void setText(String value){
		strings[3] = value;
		// The width ignores colour tags, via textWidth.
		values[WIDGET_TEXT_WIDTH_IX] = textWidth(value);
	}

	public final String getText(){
		return strings[3];
	}
	
	public void setTextHAlign(int value){
		props[WIDGET_PROP_TEXT_ALIGN_H] = (byte) value;
	}

	public void setTextVAlign(int value){
		props[WIDGET_PROP_TEXT_ALIGN_V] = (byte) value;
	}

	public final void setImageAlign(int value){
		props[WIDGET_PROP_IMAGE_ALIGN_H] = (byte) value;
	}
	
	public final void setImageVAlign(int value){
		props[WIDGET_PROP_IMAGE_ALIGN_V] = (byte) value;
	}

	public final void setIndex(int value){
		// props[10] is the index that updateSelection and findChildIndex compare with a
		// container's selection.
		props[10] = (byte) value;
	}

	public final void setOwner(Listener value){
		owner = value;
		// An owned widget enters the ignore state. paintImages then draws it with the focused
		// background, but paintBorder gives it no blinking border.
		setState(WIDGET_STATE_IGNORE);
	}

	public final void focus(){
		props[WIDGET_PROP_FOCUS_STATE] = WIDGET_STATE_FOCUSED;
	}


	public String[] strings;


	public void onAttach(Listener dest){

	}

	public final void setFirstImageMode(int mode){
		props[WIDGET_PROP_BGRIMAGE_01] = (byte) mode;
	}

	public final void setSecondImageMode(int mode){
		props[WIDGET_PROP_BGRIMAGE_02] = (byte) mode;
	}

	public final Widget findChild(String childName) {
		Widget result = null;
		for(int i=0; i < props[0x0D]; i++)
			if(children[i].strings[1].equals(childName) ){
				result = children[i];
				break;
			}
		return result;
	}
	
	// 1/512 and 2/32768 move by a row of props[0x08] entries, 4/2048 and 8/8192 by one entry; the selection wraps around
	public void handleKey(int key) {
		switch(key){
		case 1: 
		case 512:
			// Take 7 children and step 3, with 1 selected. Up gives -2, plus 3*ceil(7/3)=9 gives
			// 7, which is past the last, so minus 3 gives 4: the same column in the last row that
			// has it.
			if(props[0x0D] > 0){
				props[0x0C] -= props[0x08];
				if(props[0x0C] < 0){
					props[0x0C] += props[0x08]*(((props[0x0D]+props[0x08]-1)/props[0x08]));
					if(props[0x0C] > props[0x0D]-1)
						props[0x0C] -= props[0x08];
				}
			}
			break;
		case 2: 
		case 32768:
			if(props[0x0D] > 0){
				// Take 7 children and step 3, with 5 selected. Down gives 8, minus 9 gives -1,
				// plus 3 gives 2, so the selection wraps to the top of its column.
				props[0x0C] += props[0x08];
				if(props[0x0C] >= props[0x0D]){
					props[0x0C] -= props[0x08]*(((props[0x0D]+props[0x08]-1)/props[0x08]));
					if(props[0x0C] < 0)
						props[0x0C] += props[0x08];
				}
			}
			break;
		case 4: 
		case 2048: 
			if(props[0x0D] > 0){
				props[0x0C]--;
				if(props[0x0C] < 0){
					// Moving left from the first entry wraps to the last, and moving right from
					// the last (below) wraps to 0.
					props[0x0C] = (byte) (props[0x0D]-1);
				}
			}
			break;
		case 8: 
		case 8192: 
			if(props[0x0D] > 0){
				props[0x0C]++;
				if(props[0x0C] > props[0x0D]-1){
					props[0x0C] = 0;
				}
			}
			break;
		case 16: 
		case 4096: 
			onSelect();
			break;
		default:
			break;
		}
	}

	public final void setStep(int value){
		props[0x08] = (byte) value;
	}
	
	public void onSelect(){
	}
	
	// focuses the selectable child whose index matches the selection, unfocuses the others
	public void updateSelection(){
		// Only children flagged selected take part, and others keep their state. Nothing changes
		// while the game pauses selection.
		if(Game.isSelectionPaused())return;
		for(int i=0; i < props[0x0D] ; i++){
			if(children[i].selected){
				if(children[i].props[0x0A] == props[0x0C]){
					children[i].setState(WIDGET_STATE_FOCUSED);
				}else
					children[i].setState(WIDGET_STATE_NONFOCUSED);
			}
		}
	}
	
	public final int findChildIndex(int index){
		// This returns the array position of the child whose index equals index. It gives 0 while
		// selection is paused and -1 when no selectable child matches.
		if(Game.isSelectionPaused())return 0;
		for(int i=0; i < props[0x0D] ; i++){
			if(children[i].selected){
				if(children[i].props[0x0A] == index){
					return i;
				}
			}
		}	
		return -1;
	}

	public final boolean isTransparent(){
		boolean value = false;
		if( props[WIDGET_PROP_TRANSPARENT] == 0x01 )
			value = true;
		return value;
	}
	
	public final void paintImages(Graphics g, int sx, int sy){
	
		g.setFont(font);
		// Only the nonfocused state uses the back colour and first image. Focused and ignore
		// states use the selected colour and second image.
		if(props[WIDGET_PROP_FOCUS_STATE] == WIDGET_STATE_NONFOCUSED){
			if(!isTransparent()){
				g.setColor( values[0x04] );
				g.fillRect(values[0x00]+sx, values[0x01]+sy, values[0x02], values[0x03]);
			}
			if( null != images[0] ){
				if(tiled){
					int iw = images[0].getWidth();
					int ih = images[0].getHeight();
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipW = g.getClipWidth();
					int clipH = g.getClipHeight();
					g.setClip(values[0x00]+sx, values[0x01]+sy, values[0x02], values[0x03]);
					// Tiles count ceil(size/tile) per axis. Under centred image alignment,
					// subtracting (size-tile)/2 cancels the offset drawImage adds, so tiling
					// starts at the widget's corner.
					for(int tY = 0; tY < (values[0x03]+ih-1)/ih; tY ++)
						for(int tX = 0; tX < (values[0x02]+iw-1)/iw; tX ++)
							drawImage(g, images[0], values[WIDGET_IMAGE_BG0_WIDTH_IX], 
									values[WIDGET_IMAGE_BG0_HEIGHT_IX], sx+tX*iw - (values[0x02]-iw)/2, sy + tY * ih - (values[0x03]-ih)/2, values[0x02], values[0x03],props[WIDGET_PROP_BGRIMAGE_01]);
					g.setClip(clipX, clipY, clipW, clipH);
				}else
					drawImage(g, images[0], values[WIDGET_IMAGE_BG0_WIDTH_IX], values[WIDGET_IMAGE_BG0_HEIGHT_IX], sx, sy, 
											values[0x02], values[0x03], props[WIDGET_PROP_BGRIMAGE_01]);
			}
		}else{
			if(!isTransparent()){
				g.setColor(  values[0x05] );
				g.fillRect(values[0x00]+sx, values[0x01]+sy, values[0x02], values[0x03]);
			}
			if( null != images[1] ){	
				if(tiled){
					int iw = images[1].getWidth();
					int ih = images[1].getHeight();
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipW = g.getClipWidth();
					int clipH = g.getClipHeight();
					g.setClip(values[0x00]+sx, values[0x01]+sy, values[0x02], values[0x03]);
					for(int tY = 0; tY < (values[0x03]+ih-1)/ih; tY ++)
						for(int tX = 0; tX < (values[0x02]+iw-1)/iw; tX ++)
							drawImage(g, images[1], values[WIDGET_IMAGE_BG1_WIDTH_IX], values[WIDGET_IMAGE_BG1_HEIGHT_IX], 
									sx+tX*iw - (values[0x02]-iw)/2, sy + tY * ih - (values[0x03]-ih)/2, values[0x02], values[0x03],props[WIDGET_PROP_BGRIMAGE_02]);
					g.setClip(clipX, clipY, clipW, clipH);
				}else
					drawImage(g, images[1], values[WIDGET_IMAGE_BG1_WIDTH_IX], values[WIDGET_IMAGE_BG1_HEIGHT_IX], sx, sy, values[0x02], values[0x03], 
																							props[WIDGET_PROP_BGRIMAGE_02]);
				
			}
		}
	}
	
	// focused widgets get a blinking double border
	public final void paintBorder(Graphics g, int sx, int sy){
		if(Game.isRenderPaused())return;
		if(bordered){
			g.setColor( values[0x06] );
			g.drawRect(values[0x00]+sx, values[0x01]+sy, values[0x02], values[0x03]);
			if(props[WIDGET_PROP_FOCUS_STATE] == WIDGET_STATE_FOCUSED){
				// This blinks in runs of 6 ticks, alternating the highlight colour and white.
				if( 5 < tick % 12 )
					g.setColor(  values[0x07] );
				else	
					g.setColor(  0xFFFFFF );
				g.drawRect(values[0x00]+sx-1, values[0x01]+sy-1, values[0x02]+2, values[0x03]+2);
				g.drawRect(values[0x00]+sx, values[0x01]+sy, values[0x02], values[0x03]);
			}
		}
	}
	
	// width of the text without its ^ color tags
	public static int textWidth(String message){
		int value = 0;
		if(message.indexOf('^') > -1)
			for(int l=0; l < message.length(); l++){
				char car;
				if((car = message.charAt(l)) == '^'){
					l+=7; // 6 digit + one color digit
				}else				
					value += font.charWidth(car);
			}
		else
			value = font.stringWidth(message);
		return value;
	}
	
	/**
	 * Colour tags change the drawing colour and are not printed, and the characters are drawn one
	 * by one so each can take its own colour.
	 */
	public final void drawText(Graphics g, String text, int sx, int sy, int w, int h) {
		int tX = 0, tY = 0;
		values[WIDGET_TEXT_WIDTH_IX] = textWidth(text); 
		g.setColor( values[0x08] );
		switch(props[WIDGET_PROP_TEXT_ALIGN_H]){
		case 0: tX = values[0x00]+sx + (props[0x03]>>1); 
			break;
		// Centred text starts at the padding offset plus half the spare width. For example, width
		// 100 and text 60 give 2 + 20.
		case 1: tX = values[0x00]+sx + (props[0x03]>>1) + (w-values[WIDGET_TEXT_WIDTH_IX])/2;
			break;
		case 2: tX = values[0x00]+sx + (props[0x03]>>1) + (w-values[WIDGET_TEXT_WIDTH_IX]);
			break;
		default:
			break;
		}

		switch(props[WIDGET_PROP_TEXT_ALIGN_V]){
		case 0: tY = values[0x01]+sy + (props[0x03]>>1);
			break;
		// The block of props[0x0F] lines, each font-space tall, is centred vertically.
		case 1: tY = values[0x01]+sy + (h - props[WIDGET_PROP_FONT_SPACE]*props[0x0F])/2;
			break;
		case 2: tY = values[0x01]+sy + (h - props[WIDGET_PROP_FONT_SPACE]*props[0x0F]) - props[0x03];
			break;
		default:
			break;
		}

		int pad = 0;
		int advance = 0;
		int linePad = 0;
		for(int l=0; l < text.length(); l++){
			char car;
			if((car = text.charAt(l)) == '^'){
				pad = 0;
				// one digit of colored char count, then 6 hex digits of color
				linePad = parseIntSafe(new StringBuffer().append(text.charAt(l+1)).append("").toString());
				g.setColor( parseHexColor ( text.substring(l+2, l+8) ) );
				l+=7; // 6 digit + one color digit
			}else{				
				pad ++;
				// With tag ^3 followed by a colour, three characters take that colour, and the
				// fourth makes pad 4 > 3, which restores the text colour.
				if(pad > linePad){
					g.setColor( values[0x08] );
					pad = 0;
				}
				g.drawChar(car, tX + advance, tY, Graphics.TOP|Graphics.LEFT );
				advance += font.charWidth(car);		
			}
		}
	}

	public final void drawImage(Graphics g, Image image, int width, int height, int sx, int sy, int w, int h, int opt ){
		if(null == image)return;
		int corX=0, corY = 0;

		// Only modes below 4 use the alignment props. For higher modes corX and corY stay 0, and
		// the image is anchored at the graphics origin.
		if(opt < WIDGET_IMAGE_MODE_TRANSFLIP_VM){
			switch(props[WIDGET_PROP_IMAGE_ALIGN_H]){
			case 0:
				corX = values[0x00]+sx;
				break;
			case 1:
				corX = values[0x00]+sx + (w - width )/2;
				break;
			case 2:
				corX = values[0x00]+sx + (w - width );
				break;
			default:
				break;
			}
			
			switch(props[WIDGET_PROP_IMAGE_ALIGN_V]){
			case 0:
				corY = values[0x01]+sy ;
				break;
			case 1:
				corY = values[0x01]+sy + (h - height )/2;
				break;
			case 2:
				corY = values[0x01]+sy + (h - height );
				break;
			default:
				break;
			}
		}
		// A non-zero mode is passed as the drawRegion transform, while 0 draws the image plainly.
		// Anchor 0 means top-left.
		if(opt > 0){

			g.drawRegion(image, 0, 0, width, height, opt , corX, corY, 0);
		}else
			g.drawImage(image, corX, corY, 0);
	}
	

	// index at which the line breaks, or 0 when the rest fits; tracks an open color tag
	private int findLineBreak(String message, int maxWidth){
		int pad = 0;
		for(int l=0; l < message.length(); l++){
			char car;
			if((car = message.charAt(l)) == '^'){
				tagRemaining = parseIntSafe((new StringBuffer()).append(message.charAt(l+1)).append("").toString()); 
				tagColor = message.substring(l+2, l+2+6);
				l+=7; // 6 digit + one color digit
			}else{
				if(tagRemaining > 0){
					tagRemaining --;
				}else{
					// A tag runs out after its count of characters, leaving tagRemaining at -1 so
					// the wrapper adds no tag.
					tagRemaining = -1;
					tagColor = "";
				}
				if( car == '\n')
					return l+1;
				pad += font.charWidth(car); 
				if(pad > maxWidth){
					// The overflowing character starts the next line. A first character wider than
					// maxWidth gives 0, so the whole rest then counts as fitting.
					return l;
				}
			}
		}
		return 0;
	}
	
	// splits the text into lines no wider than maxWidth, carrying an open color tag over to the next line
	public final Vector wrapLines(String message, int maxWidth){
		// This returns null while rendering is paused.
		if(Game.isRenderPaused())return null;
		Vector v = new Vector();
		int bound = 0;
		String lineValue;
		boolean eof = false;
		
		while(!eof){
			if((bound =  findLineBreak(message, maxWidth)) == 0){
				eof = true;
				v.addElement(message);
				break;
			}
			if(message.charAt(bound-1) == '\n')
				lineValue = message.substring(0, bound-1);				
			else
				lineValue = message.substring(0, bound);				
			v.addElement(lineValue); 
			message = message.substring(bound, message.length());
			if(tagRemaining >= 0){
				// The tag is reopened on the rest of the text. The +1 adds back the break
				// character, which was counted against the tag before the break was found.
				message = (new StringBuffer("^")).append(tagRemaining+1).append(tagColor).append(message).toString();
			}
		}
		return v;
	}	
	
	// same as wrapLines, into an array of at most 128 lines
	public final String[] splitLines(String message, Font font, int maxWidth){
		int maxSize = 128;
		int bound = 0;
		String lineValue;
		int lines = 0;
		String[] v = new String[maxSize]; 
		boolean eof = false;
		
		while(!eof){
			if((bound =  findLineBreak(message, maxWidth)) == 0){
				eof = true;
				v[lines ++] = message;
				break;
			}
			if(message.charAt(bound-1) == '\n')
				lineValue = message.substring(0, bound-1);				
			else
				lineValue = message.substring(0, bound);				
			v[lines ++] = lineValue; 
			message = message.substring(bound, message.length());
			if(tagRemaining >= 0){
				message = (new StringBuffer("^")).append(tagRemaining+1)
					.append(tagColor).append(message).toString();
			}
		}
		String[] result = new String[lines];
		// The lines are copied into an array of exactly the used length.
		System.arraycopy(v, 0, result, 0, lines);
		return result;
	}	
	
	public static int parseIntSafe(String message){
		// This returns -1 when the text is not a decimal integer.
		int value = -1;
		try{
			value = Integer.parseInt(message);
		}catch(Exception e){}
		return value;
	}

	public static int parseHexColor(String message){
		int value = 0;
		try{
			// Hex is parsed through a decimal string, so "ff0000" gives 16711680. Bad input gives
			// 0, which is black.
			value = parseIntSafe ( Integer.valueOf ( message.toLowerCase(), 16 ).toString() );
		}catch(Exception e){}
		return value;
	}

}
