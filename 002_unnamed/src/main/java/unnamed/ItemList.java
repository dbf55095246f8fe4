package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemList extends Widget
{
   /*----------------------------Attribute Declarations----------------------------*/
   public int frameCount = 0;   
   public byte visibleCount = 0;         // The number of items visible at any one time.
   
   public int scrollBarWidth = props[3];   // How wide should the scroll bar be?
   
   public int topIndex = 0;         // The index of the top item for scrolling.
   public int endIndex = 0;         // The index after the last visible item.
   
   public boolean clipped = false;   
   
   public Game app;                 // The game, which takes the list's commands.
   
   
   /*----------------------------Concstructor----------------------------*/
   public ItemList(String name, String content, int left, int top, int width, int height)
   {
      strings[1] = name;
      strings[3] = content;
      values[0] = left;
      values[1] = top;
      values[2] = width;
      values[3] = height;
            
      // Rows are props[2] + props[3] high, so a 100-pixel list with props[2]=12 and props[3]=8
      // shows 5 rows; the byte cast drops any remainder.
      visibleCount = (byte)(height / (props[WIDGET_PROP_FONT_SPACE] + props[3]));
      
      // as in setText, the last item needs a comma after it
      rebuildItems(content.length() > 0 && !content.endsWith(",") ? content + "," : content);
      
      super.selected = true;
      kind = "E";
   }//end constructor
   
   
   /*----------------------------Set Methods----------------------------*/
   public final boolean addItem( Widget item )
   {
      // children holds at most size entries; once props[13] reaches size the item is refused and
      // false is returned, leaving the counters unchanged.
      if( props[13] > size-1 )  // The number of children is kept in props[13].
      {
         System.out.println( "Item index too large." );
         return false;
      }
      
      children[props[13]] = item;
      
      // Items sit half of props[3] in from the left edge and are props[3] narrower on each side,
      // matching setWidth.
      children[props[13]].setX( values[0] + (props[3]/2) );
      children[props[13]].setY( values[1] );
      children[props[13]].setWidth( values[2] - (2 * props[3]) );
      children[props[13]].setHeight( props[WIDGET_PROP_FONT_SPACE] + props[3] );
      
      // Only selectable items take a selection index, so props[10] on a child is its position
      // among selectable items, not among all children.
      if( children[props[13]].selected == true )
      {
         children[props[13]].props[10] = props[11];
         props[11]++; // props[11] counts the selectable items.
      }
      
      props[13]++;
      // props[7] mirrors the child count as a byte, so counts above 127 wrap.
      props[7] = props[13];
      
      return true;
      
   }//end method                  
   
   
   public final boolean addTextItem( String text )
   {
      if( props[13] > size-1 )  // The number of children is kept in props[13].
      {
         System.out.println( "Item index too large." );
         return false;
      }
      
      // Each text row is as tall as a list row, props[2] + props[3], the same height used for
      // visibleCount.
      children[props[13]] = new ScrollLabel( text, values[0] + (props[3]/2),
                                             values[1], values[2] - (2 * props[3]), props[WIDGET_PROP_FONT_SPACE] + props[3] );
      
      children[props[13]].bordered = false;
      children[props[13]].setTransparent(true);
      
      ((ScrollLabel)children[props[13]]).appendText(text, true);
      
      children[props[13]].setTextHAlign( props[WIDGET_PROP_TEXT_ALIGN_H] );
      
      children[props[13]].setBorderColor(values[6]);
      children[props[13]].setHighlightColor(values[7]);
      children[props[13]].setSelectedColor(values[5]);
      children[props[13]].setBackColor(values[4]);
      children[props[13]].setTextColor(values[8]);
      
      children[props[13]].selected = true;
      
      // The flag was set just above, so every text item counts as selectable and props[11] grows
      // in step with props[13].
      if( children[props[13]].selected == true )
      {
         children[props[13]].props[10] = props[11];
         props[11]++; // props[11] counts the selectable items.
      }
      
      props[13]++;
      props[7] = props[13];
      
      return true;
      
   }//end method
   
   
   /**
    * Maps a vertical offset within the list to a row, starting from the first visible item; an
    * offset on a row boundary matches no row.
    */
   public final void selectAtPosition( int position )
   {

      /*------------------------Declarations------------------------*/
      // props[11] stands for no row until one matches
      byte selCount = props[11];
      int y = 0;

      /*------------------------Compute Index------------------------*/
      for( int i = topIndex; i < props[11]; i++ )
      {
         // Both bounds are strict, so a position exactly on a row edge falls through to the next
         // row.
         if( position > y && position < y + children[i].values[3] )
         {
            selCount = (byte)i;
            break;
         }//end if
         
         y += children[i].values[3];
      }//end for

      /*------------------------Compute Selection------------------------*/
      if( selCount < props[11] )
         props[12] = selCount;
         
   }//end method
   
   
   /**
    * The text is a comma-separated item list; a trailing comma is added so the last item is
    * emitted by rebuildItems, which only adds an item when it meets a comma.
    */
   public final void setText( String newText )
   {
      /*----------------------------Clear Old Items----------------------------*/
      clearItems();
      
      /*----------------------------Split Items----------------------------*/
      if( !newText.endsWith(",") )
         newText = newText + ",";
      
      // The parent keeps the comma-terminated form so later reads see the same text that was
      // parsed.
      super.setText(newText);    // Set the string so other methods can use it.
      
      strings[3] = newText;        // Rebuild the list.
      rebuildItems(newText);
      
   }//end method
   
   
   public final void setTextHAlign( int mode )
   {
      super.setTextHAlign( mode );
      
      for( int i = 0; i < props[13]; i++ )
      {
         children[i].setTextHAlign( mode );
      }//end for
      
   }//end method
   
   
    /*
    The setTextVAlign method sets the vertical text alignment for the control.
    */
   public final void setTextVAlign( int mode )
   {
      super.setTextVAlign( mode );
      
      for( int i = 0; i < props[13]; i++ )
      children[i].setTextVAlign( mode );
   }//end method
   
   
   
   /**
    * Splits content at each comma and wraps every part into lines that fit the width left after
    * both side margins and the scroll bar; each line becomes its own item. Text after the last
    * comma is ignored.
    */
   private void rebuildItems( String content )
   {
      clearItems();
      
      /*----------------------------Split Items----------------------------*/
      int start = 0;
      int end = 0;
      int textIndex = 0;
      
      for( int c = 0; c < content.length(); c++ )
      {
         if( content.charAt(c) == ',' )
         {
            end = c; // Store the position of the comma.
            
            /*----------------------------Add as Item----------------------------*/
            String[] newItems = splitLines(content.substring(start,end), font,
                                           values[2] - 2*props[3] - scrollBarWidth);
            
            for( int s = 0; s < newItems.length; s++ )
               addTextItem(newItems[s]);
            
            // Two commas in a row yield an empty item passed to splitLines.
            start = end+1;  // The next item starts after the comma.
         }//end if
      }//end for

   }
   
   /***************************************************************************
    The removeItem method removes the specified item from the list.
    ***************************************************************************/
   public final void removeItem( int index )
   {
      /*------------------------Declarations------------------------*/
      int maxCount = props[13] - 1;

      /*
       Make sure the item position is valid.
       */
      if( index > maxCount || index < 0 )
         return;
      // Only a selectable item lowers the selectable count.
      if( children[index].selected )
         props[11]--;

      /*--- Shift the following items down over the removed index. ---*/
      for( int i = index; i < maxCount; i++ )
      {
         children[i] = UiLoader.cloneItem( children[i+1] );
      }

      props[13]--;   // Each removal decrements the number of elements.
      props[7] = props[13];
   }//end method

   /***************************************************************************
    The clearItems method removes all the items from the menu.
    ***************************************************************************/
   public final void clearItems()
   {
      // A fresh array drops every item; scroll position resets so paint starts from the top.
      children = new Widget[size];
      props[13] = 0;
      props[11] = 0;
      endIndex = 0;
      topIndex = 0;
   }//end method
   
   
    public final void setX( int newX )
   {
      values[0] = newX;
      
      // Update the item's values to match the list.
      for( int c = 0; c < props[13]; c++ ) // Contains the children count.
         children[c].setX( newX + (props[3]/2) );
   }//end method
   
   
   public final void setY( int newY )
   {
      values[1] = newY;
      
      // Update the item's values to match the list.
      for( int c = 0; c < props[13]; c++ ) // Contains the children count.
         children[c].setY( newY );
   }//end method
   
   
   /**
    * Unlike the parent setter, children get the reduced inner width, keeping them props[3] inside
    * each side.
    */
   public final void setWidth( int newWidth )
   {
      values[2] = newWidth;
      
      // NOTE:  This must be done so that the new width can be passed
      // to the option items.  This is not the same as super.setWidth().
      
      // Update the item's values to match the list.
      for( int c = 0; c < props[13]; c++ )  // Items are narrower than the list by twice props[3].
         children[c].setWidth( values[2] - (2*props[3]) );
   }//end method
   
   
   public final void setHeight( int newHeight )
   {
      values[3] = newHeight;
      // visibleCount is recomputed here because the row count depends on height; other setters
      // leave it alone.
      visibleCount = (byte)(newHeight / (props[WIDGET_PROP_FONT_SPACE] + props[3]));
      
      // Update the items' heights.
      for( int c = 0; c < props[13]; c++ ) // Contains the children count.
         children[c].setHeight( props[WIDGET_PROP_FONT_SPACE] + props[3] );
   }//end method
   
   public final void updateSelection()
   {
      /*
       Intentionally empty: overrides the superclass behaviour.
       */
   }//end method
   
   
    public final void onAttach( Listener parent )
   {
      owner = parent;
      setState(2);
   }//end method
   
   
   /**
    * The command sent is strings[2] alone with no selection, or strings[2] + ":" + the selected
    * child's strings[2].
    */
   public final void onSelect()
   {
      // Don't allow the selection to point past the last item.
      if( props[12] > props[13]-1 )
         props[12] = (byte)(props[13]-1);    // Select last in list.
      
      if( props[12] >= 0 )
         app.handleCommand(strings[2]+":"+children[props[12]].strings[2]);
      else
         app.handleCommand(strings[2]);
      
      owner.setMode(2);
      
      focus();
   }//end method
   
   /*----------------------------Paint Method----------------------------*/
   public void paint(Graphics graphics, int offsetX, int offsetY)
   {
      if(Game.isBlocked())
      {

         return;
      }
      
      /*----------------------------Parent Paint----------------------------*/
      super.paint( graphics, offsetX, offsetY );
      
      // Don't do anything if that the control isn't visible.
      if(hidden)
         return;

      /*
       Don't allow the current item to exceed to item count.  This can
       sometimes occur if options are deleted and properties[12] needs
       to be decremented.
       */
      if( props[12] > props[11]-1 )
         props[12] = (byte)(props[11]-1);    // Select last in list.
      
      if( props[12] < 0 )
         props[12] = 0;
      
      frameCount++;   // Increase the frame count so that the cursor can blink.
      
      super.paintImages( graphics, offsetX, offsetY );
      
      /*------------------------Draw Extras------------------------*/
      switch ( props[WIDGET_PROP_FOCUS_STATE])
      {
         case 1:
            graphics.setColor( values[7]);
            graphics.drawRect( values[0] + offsetX - 1, values[1] + offsetY - 1,
                              values[2] + 2, values[3] + 2);
            break;
            
         case 2:
            if (!isTransparent())
            {
               graphics.setColor(values[5]);
               graphics.fillRect(values[0] + offsetX, values[1] + offsetY,
                                 values[2], values[3]);
            }
            break;
            
         default:
            break;
      }
      
      /*------------------------Render List Items------------------------*/
      if( !isTransparent() )
      {
         // Only the selected row stays opaque so its selected color shows behind it.
         for( int i = 0; i < props[13]; i++ )   // Turn on transparency for all and then turn off for selected.
         {
            if( null == children[i] ) //handle null elements
               continue;
            
            children[i].setTransparent( true );
         }
         
         if( props[13] >= 1 && null != children[props[12]] ) // If there's at least one item and the selected isn't null.
         {
            children[props[12]].setTransparent( false );
         }//end if
      }//end render
      
      // Scrolls just enough to keep the selection in view: with visibleCount 5 and selection 7,
      // topIndex becomes 3.
      if( props[12] > topIndex + visibleCount - 1 )
         topIndex = props[12] + 1 - visibleCount;
      else
         if( props[12] < topIndex )
            topIndex = props[12];
      
      if( topIndex < 0 )
         topIndex = 0;
      
      // Compute the end of the visible range.
      endIndex = topIndex + visibleCount;
      
      // clipped is true when the visible window reaches past the last item.
      if( endIndex > props[13] )
      {
         endIndex = props[13];
         clipped = true;
      }
      else
         clipped = false;
      
      /*------------------------Choice Rendering Loop------------------------*/
      for( int i = topIndex; i < endIndex; i++ )
      {
         if( null == children[i] ) //see if the child is null
            continue;
         
         children[i].setBackColor( values[4] );
         // Rows stack from topIndex, offset by half of props[3], each as tall as its own height.
         children[i].paint( graphics, offsetX, offsetY + (props[3]/2) + ((i-topIndex)*children[i].values[3]) );
      }//outer for
      
      // The bar appears only when the selectable items outnumber the visible rows.
      if( props[11] > visibleCount )
      {
         /*------------------------Draw Scroll Bar------------------------*/
         props[13] = props[13] < 1 ? (byte)1 : props[13];
         
         // Draw the scroll bar outline.
         graphics.setColor(values[6]);
         graphics.drawRect( values[0]+offsetX+values[2]-scrollBarWidth-1, values[1]+offsetY, scrollBarWidth+1, values[3] );
         
         // Draw the scroll indicator.
         graphics.fillRect( values[0]+offsetX+values[2]-scrollBarWidth+1,
                           values[1]+offsetY + 2 + (topIndex*(values[3]-3)/props[13]),
                           scrollBarWidth-2,
                           (endIndex-topIndex)*(values[3]-3)/props[13] );
      }
      
      /*------------------------Draw Borders------------------------*/
      if(bordered)
      {
         graphics.setColor( values[6]);
         graphics.drawRect( values[0] + offsetX, values[1] + offsetY,
                           values[2], values[3] );
      }//end if
   }//end method
      
} //end of class
