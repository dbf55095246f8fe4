package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
The GridPanel class organizes a set of cells into rows and columns and lets
the user select one of them.
*/
public final class GridPanel extends Widget
{
    /*----------------------------Atribute Declarations----------------------------*/
    public int cellWidth;
    public int cellHeight;
    public int cellCount = 0;						// Number of cells in grid, not items
    public int topOffset;
    
    public String labels[];							//label index
    public String descriptions[];
    public Image icons[], selectedIcons[];
    public int[] colors;								//back color index
    
    public Game app;
    
    /**
     * Despite its name, this is compared with rows times columns to choose between paging and
     * moving the selection in handleKey.
     */
    public int jumpThreshold = 60;	// Total number of cells the grid can scroll through
    public byte scrollOffset = 0;	// The number of rows scrolled past the top
    public byte pageCount = 1;
    
    public boolean scrolled = false;

    /*----------------------------Constructors----------------------------*/
    public GridPanel(String name, int left, int top, int width, int height,
			 int rows, int columns, int offset )
    {
	strings[1] = name;
	// Stored as "rows,columns,offset," so the same text can be fed back through setText.
	strings[3] = rows+","+columns+","+offset+",";
	
	values[0] = left;
	values[1] = top;
	values[2] = width;
	values[3] = height;
	
	super.selected = true;
	kind = "G";
	
	initGrid( rows, columns, offset );
    }//end constructor
    /*----------------------------Control Modification Methods----------------------------*/
    public final void setScrollThreshold( byte maxCount )
    {
	this.jumpThreshold = maxCount;
	// Rounds up to whole rows: threshold 60 with 4 columns gives 15, with 7 columns gives 9.
	this.pageCount = (byte)((this.jumpThreshold + props[8] - 1)/props[8]);
    }
    private void initGrid(int rows, int columns, int offset)
    {
	props[8] = (byte)columns;
	props[7] = (byte)rows;
	cellCount = columns * rows;
	
	cellWidth = values[2] / props[8];
	topOffset = offset;
	// Rows share the height left below the top offset; integer division may leave a few pixels
	// unused.
	cellHeight = (values[3] - topOffset) / props[7];
	
	// Initialize the item counters.
	props[13] = 0;
	props[11] = 0;
	props[12] = 0;
	
	// All arrays are reallocated, so any cells set before are lost whenever the grid is rebuilt.
	labels = new String[rows*columns];
	descriptions = new String[rows*columns];
	icons = new Image[rows*columns];
	selectedIcons = new Image[rows*columns];
	colors = new int[rows*columns];
    }
    /**
     * Expects "rows,columns,offset," with a trailing comma; a field without one is not read. The
     * grid is rebuilt, clearing all cells.
     */
    public final void setText( String newParams )  // The content is the columns and rows.
    {
	int start = 0;
	int end = 0;
	int fieldIndex = 0;
	
	/*---------------Parse Out the Parameters---------------*/
	for( int c = 0; c < newParams.length(); c++ )
	{
	    if( newParams.charAt(c) == ',' )
	    {
		end = c; // Store the position of the comma.
		// Parse out the values to be set as the rows and columns.  The
		// first item is the rows, then the columns, and then the offset.
		if( fieldIndex == 0 )
		    props[7] = (byte)Integer.parseInt( newParams.substring( start, end ) );
		else if( fieldIndex == 1 )
		    props[8] = (byte)Integer.parseInt( newParams.substring( start, end ) );
		else
		    topOffset = Integer.parseInt( newParams.substring( start, end ) );
		
		// For the next group the index will be one char after the comma.
		start = end+1;
		fieldIndex++;
	    }//end if
	}//end for
	
	initGrid( props[7], props[8], topOffset );
    }//end method
    
    public final void clearItems()
    {
	for( int i = 0; i < props[11]; i++ )
	    setCell( i, "","",  null, null, 0 );
	
	// Initialize the item counters.
	props[13] = 0;
	props[11] = 0;
    }
    
    public final String getLabel( int cellSelected )
    {
	return labels[cellSelected];
    }//end method
    
    
    public final Image getIcon( int cellSelected )
    {
	return icons[cellSelected];
    }//end method
    public final Image getSelectedIcon( int cellSelected )
    {
	if(Game.isBlocked())
	{
	    return null;
	}
	
	return selectedIcons[cellSelected];
    }//end method
    
    
    
    public final boolean setCell( int cellSelected, String impLabel,
			       String newDescription,
			       Image newIcon, Image newSelectedIcon, int newColor )
    {
	labels[cellSelected] = impLabel;
	descriptions[cellSelected] = newDescription;
	
	icons[cellSelected] = newIcon;
	selectedIcons[cellSelected] = newSelectedIcon;
	
	colors[cellSelected] = newColor;
	
	return true;
    }
    public final boolean addCell( String newLabel, String newDescription,
			       Image newIcon, Image newSelectedIcon, int newColor )
    {
	// Cells fill in order; props[11] is both the next slot and the cell count, and past
	// rows*columns the arrays overflow.
	setCell( props[11]++, newLabel, newDescription, newIcon, newSelectedIcon, newColor );
	
	return true;
	
    }//end method
    /*----------------------------Parent Status Methods----------------------------*/
    public final void onAttach( Listener parent )
    {
	owner = parent;
	setState(2);
    }//end method
    
    public final void onSelect()
    {
	/*------------------------Do Selection------------------------*/
	owner.setMode(2);
	// Unlike ItemList, no separator is placed between strings[2] and the label.
	app.handleCommand(strings[2]+labels[props[12]]);
	
	focus();
	
    }//end method
    
    public final void setWidth( int newWidth )
    {
	values[2] = newWidth;
	cellWidth = values[2] / props[8];
    }//end method
    
    public final void setHeight( int newHeight )
    {
	values[3] = newHeight;
	cellHeight = (values[3] - topOffset) / props[7];
    }//end method
    
    public final void selectCell( int xPlace, int yPlace )
    {
	/*------------------------Declarations------------------------*/
	int xPos = xPlace / cellWidth;		// column
	// Coordinates are relative to the grid; positions outside the column or row range are ignored,
	// as are empty cells.
	if( xPos < 0 || xPos >= props[8] )
	    return;
	int yPos = yPlace / cellHeight;	// rows
	
	if( yPos < 0 || yPos >= props[7] )
	    return;
	
	byte cellPos = (byte)( xPos + yPos * props[8] );
	
	/*------------------------Compute Selection------------------------*/
	if( cellPos < props[11] )
	    props[12] = cellPos;
    }//end method
    
    public final void handleKey( int keyCode )
    {
	switch (keyCode) {
	    case 1:
	    case 512:
		if( props[11] > 0 ) // Ignore up and down commands for empty lists.
		{
		    // Integer division gives the selected row; any row below the first simply moves up a
		    // row.
		    if( props[12] / props[8] > 0 )  // Integer division.  Move up.
			props[12] -= props[8];
		    else
		    {
			// When the grid holds fewer cells than the threshold,
			// scroll the page instead of moving the selection.
			if( props[7] * props[8] < jumpThreshold )
			{
			    scrollOffset--;
			    scrolled = true;
			    
			    if( scrollOffset < 0 ) // Scrolled past the top, wrap to the last page.
			    {
				// Wrapping past the top jumps the offset to the last page and moves the selection
				// down by one full page.
				scrollOffset = (byte)(pageCount - props[7]);
				props[12] += props[8]*props[7];
			    }//end if
			}//end scroll check
			else
			{
			    // Scroll up by one line, if it goes smaller than 0 push it down a page.
			    props[12] -= props[8];
			    
			    if( props[12] < 0 )
				props[12] += props[8]*((props[11] + props[8] - 1)/props[8]);
			}//end else
		    }//end else
		    
		    if( props[12] > props[11]-1 )
			props[12] -= props[8];
		}//end if
		// Event handled.
		break;
		
	    case 2:
	    case 32768:
		if( props[11] > 0 ) // Ignore up and down commands for empty lists.
		{
		    if( props[12] / props[8] < props[7]-1 )  // Integer division.  Move down.
		    {
			props[12] += props[8];
			
			// Wrap to the top when past the last item.
			if( props[12] >= props[11] )
			    props[12] -= props[8] * ((props[11] + props[8] - 1) / props[8]);
		    }//end if
		    else
		    {
			// When the grid holds fewer cells than the threshold,
			// scroll the page instead of moving the selection.
			if( props[7] * props[8] < jumpThreshold )
			{
			    scrolled = true;
			    
			    // pageCount counts rows, so the offset advances while rows remain below the
			    // visible page; otherwise it resets and the selection returns to the top row.
			    if( pageCount - scrollOffset > props[7] ) // More rows remain below the visible page.
			    {
				scrollOffset++;
			    }//end if
			    else
			    {
				scrollOffset = 0;
				// push to first row in page
				props[12] = (byte)(props[12] % props[8]);
			    }
			}//end scroll check
			else
			{
			    // Scroll down by one line per spot that has an item, if it goes larger than the number of items push it up a page.
			    props[12] += props[8];
			    
			    if( props[12] >= props[11] )
			    {
				props[12] -= props[8] * ((props[11] + props[8] - 1) / props[8]);
			    }//end if
			}//end else
		    }//end else
		    
		    if( props[12] < 0 )
			props[12] += props[8];
		}//end if
		break;
		
	    case 4:
	    case 2048:
		if( props[11] > 0 ) // Ignore left and right commands for empty lists.
		{
		    // Left and right step through cells in reading order and wrap between the last and
		    // first cell.
		    props[12]--;
		    
		    if( props[12] < 0 ) // Wraps around.
			props[12] = (byte)(props[11]-1);
		}//end if
		// Event handled.
		break;
		
	    case 8:
	    case 8192:
		if( props[11] > 0 ) // Ignore left and right commands for empty lists.
		{
		    props[12]++;
		    
		    if( props[12] > props[11]-1 ) // Wraps around.
			props[12] = 0;      // Go back to start.
		}//end if
		// Event handled.
		break;
		
	    case 16:
	    case 4096:
		onSelect();
		break;
		
	    default:
		break;
	}//end switch
    }
    
    /*----------------------------Paint Method----------------------------*/
    
    
    public final void paint( Graphics graphics, int offsetX, int offsetY )
    {
	/*------------------------Parent Paint------------------------*/
	super.paint( graphics, offsetX, offsetY );
	
	if(hidden)
	    return;
	
	super.paintImages( graphics, offsetX, offsetY );
	
	/*------------------------Draw Extras------------------------*/
	//draw highlight of the selected cell
	if (!isTransparent())
	{
	    graphics.setColor( values[5]);
	    // Column is index % columns and row is index / columns, as used throughout painting.
	    graphics.fillRect( values[0] + offsetX + (props[12]%props[8])*cellWidth, values[1] + offsetY + (props[12]/props[8])*cellHeight,
			      cellWidth, cellHeight);
	}
	super.paintBorder( graphics, offsetX, offsetY );
	//selected image will draw over borders
	if( props[12] > -1 && null != selectedIcons[props[12]])
	{
	    int imgHeight = selectedIcons[props[12]].getHeight();
	    int imgWidth = selectedIcons[props[12]].getWidth();
	    
	    drawImage( graphics, selectedIcons[props[12]], imgWidth, imgHeight,
		      offsetX + (props[12]%props[8])*cellWidth,
		      offsetY + (props[12]/props[8])*cellHeight+1, cellWidth, cellHeight, props[WIDGET_PROP_BGRIMAGE_01]);
	}//end if
	if(bordered)
	{
	    for( int r = 0; r < props[7]; r++ )
	    {
		for( int c = 0; c < props[8]; c++ )
		{
		    if( null != icons[r*props[8]+c] )
		    {
			if( colors[r*props[8]+c] != -1)
			{
			    graphics.setColor( colors[r*props[8]+c] );
			    graphics.fillRect( values[0] + offsetX + (c)*cellWidth,
					      values[1] + offsetY + (r)*cellHeight, cellWidth, cellHeight );
			}
			
			int imgHeight = icons[r*props[8]+c].getHeight();
			int imgWidth = icons[r*props[8]+c].getWidth();
			
			drawImage( graphics, icons[r*props[8]+c], imgWidth, imgHeight,
				  offsetX + (c)*cellWidth,
				  offsetY + (r)*cellHeight+1, cellWidth, cellHeight, props[WIDGET_PROP_BGRIMAGE_01]);
		    }//end if
		    
		    graphics.setColor( values[6]);
		    graphics.drawRect( values[0] + offsetX + (c)*cellWidth,
				      values[1] + offsetY + (r)*cellHeight, cellWidth, cellHeight );
		}//end inner for
	    }//end outer for
	    
	    if( props[12] > -1 )
	    {
		// Blinks the outline: 6 frames in the highlight color, then 6 in white, out of every 12
		// ticks.
		if( tick%12 > 5 )
		    graphics.setColor( values[7]);
		else
		    graphics.setColor( 16777215);
		
		// Draw the selected item outline.
		graphics.drawRect( values[0] + offsetX + (props[12]%props[8])*cellWidth,
				  values[1] + offsetY + (props[12]/props[8])*cellHeight, cellWidth, cellHeight );
		
		graphics.drawRect( values[0] + offsetX + (props[12]%props[8])*cellWidth-1,
				  values[1] + offsetY + (props[12]/props[8])*cellHeight-1, cellWidth+2, cellHeight+2 );
	    }
	}//end if
	    
	if( jumpThreshold > cellCount )
	{
	    // draw scroll bar, if we need to.
	    graphics.setColor( values[5]);
	    // The scroll bar is drawn just beyond the grid's right edge, props[3] wide.
	    graphics.fillRect( values[0] + offsetX + values[2], values[1] + offsetY,
			      props[3], values[3] );
	    
	    graphics.setColor( values[6]);
	    graphics.drawRect( values[0] + offsetX + values[2], values[1] + offsetY,
			      props[3], values[3] );
	    
	    // The thumb is one page-row tall, placed at the selected row plus the scroll offset.
	    graphics.fillRect( values[0] + offsetX + values[2]+2, values[1] + offsetY + 2 + (props[12]/props[8]+scrollOffset)*((values[3]-3)/pageCount),
			      props[3]-3, (values[3]-3)/pageCount );
	}
	
	/*------------------------Draw Cell Description------------------------*/
	graphics.setColor( values[8]);
	for( int r = 0; r < props[7]; r++ )
	{
	    for( int c = 0; c < props[8]; c++ )
	    {
		if( null != descriptions[r*props[8]+c] )
		    drawText( graphics, descriptions[r*props[8]+c], (c)*cellWidth,
			     (r)*cellHeight, cellWidth, cellHeight );
	    }//end inner for
	}//end outer for
    }//end method
} //end of class
