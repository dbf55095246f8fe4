package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Squad extends MenuItem implements Listener
{
    public Game screen;
    
    public boolean autoSelect = true;
    public boolean autoAttack = true;
    
    private static short touchCount = 0;
    /**
     * Holds up to ten drag points for swipe detection; shared by every Squad.
     */
    public static int[][] touchPoints = new int[10][2];
    
    /**
     * Creates a form with the given title and bounds.
     */
    
    public Squad(final String name, final int x, final int y, final int w, final int h)
    {
        // The kind letter is what other code matches with indexOf, as onTouch does for "G" and
        // "T".
        kind = "F";
        // texts[2] is left unset here, yet onKey and onFire append "L" or "R" to it to form
        // command messages.
        texts[1] = (texts[3] = name);
        intAttrs[0] = x;
        intAttrs[1] = y;
        intAttrs[2] = w;
        intAttrs[3] = h;
        // children has a fixed capacity; byteAttrs[13] counts filled slots.
        children = new MenuItem[capacity];
        super.selectable = true;
        setState(2);
    }
    
    /**
     * Adds a grid or inventory as a child to the list
     * 
     * @param item
     *            Inventory/Grid to append to the form
     * 
     * @return True if the added item was valid
     */
    
    public final boolean addChild(final MenuItem item)
    {
        // Rejects the item once every slot is used, leaving all counters unchanged.
        if (byteAttrs[13] > capacity - 1)
        {
            System.out.println("Item index too large.");
            return false;
        }
        children[byteAttrs[13]] = item;
        (children[byteAttrs[13]]).byteAttrs[14] = byteAttrs[14]++;
        if (children[byteAttrs[13]].selectable)
        {
            (children[byteAttrs[13]]).byteAttrs[10] = byteAttrs[11];
            byteAttrs[11]++;
        }
        // Incremented last, because the steps above index the new slot by it.
        byteAttrs[13]++;
        
        return true;
    }
    
    /**
     * Updates the selected child, or the form itself, depending on the current focus mode.
     * With a single selectable child, that child is selected automatically.
     */
    
    public final void onBlur()
    {
        final int index = findIndex(byteAttrs[12]);
        // With exactly one selectable child, focus moves to it automatically and this form listens
        // to it.
        if (autoSelect && byteAttrs[11] == 1)
        {
            byteAttrs[9] = 1;
            if (index > -1)
            {
                children[index].setListener(this);
            }
        }
        // byteAttrs[9] is the focus mode: 0 none, 1 the selected child, 2 the form itself.
        switch (byteAttrs[9])
        {
        case 0:
            break;
        case 1:
            if (index > -1)
            {
                children[index].updateSelection();
            }
            break;
        case 2:
            updateSelection();
            break;
        }
    }
    
    /**
     * Sets the listener and resets the form state.
     */
    
    public final void attachListener(final Listener listener)
    {
        this.listener = listener;
        setState(2);
    }
    
    public final void notifyStep(final int state)
    {
        setState(state);
        if (listener != null)
        {
            listener.notifyStep(2);
        }
    }
    
    public final void onPress(final int x, final int y)
    {
        recordTouch(x, y);
    }
    
    public final void onTouch(final int x, final int y)
    {
        // The bottom-left corner, 36 by 32 pixels, acts as the fire key; the bottom-right corner,
        // reached by the final else, acts as key 64.
        if (y > intAttrs[3] - 36 && x < 32)
        {
            onKey(32);
        }
        else if (y <= intAttrs[3] - 36 || x <= intAttrs[2] - 32)
        {
            int hit = -1;
            for (int i = 0; i < byteAttrs[13]; i++)
            {
                // The first selectable child whose bounds strictly contain the point wins.
                if (children[i].selectable && x > children[i].intAttrs[0] && x < children[i].intAttrs[0] + children[i].intAttrs[2])
                {
                    if (y > children[i].intAttrs[1] && y < children[i].intAttrs[1] + children[i].intAttrs[3])
                    {
                        hit = i;
                        break;
                    }
                }
            }
            if (hit != -1)
                for (int i = 0; i < byteAttrs[13]; i++)
                {
                    if (hit == i)
                    {
                        // The touched child becomes selected and every other child is reset to
                        // state 0.
                        byteAttrs[12] = (children[i]).byteAttrs[10];
                        byteAttrs[9] = 1;
                        if ((children[i]).kind.indexOf("G") > -1)
                        {
                            ((TileGrid)children[i]).selectAt(x - children[i].intAttrs[0], y - children[i].intAttrs[1]);
                        }
                        else if ((children[i]).kind.indexOf("T") > -1)
                        {
                            ((ItemList)children[i]).selectAtY(y - children[i].intAttrs[1]);
                        }
                        children[i].attachListener(this);
                    }
                    else
                    {
                        (children[i]).setState(0);
                    }
                }
        }
        else
        {
            onKey(64);
        }
        // A tap ends any partial swipe, so old drag points never count toward the next gesture.
        clearTouchPath();
    }
    
    private static void clearTouchPath()
    {
        for (int i = 0; i < touchPoints.length; i++)
        {
            final int[] array = touchPoints[i];
            touchPoints[i][1] = (array[0] = 0);
        }
        touchCount = 0;
    }
    
    /**
     * Records a drag point; after ten points a swipe is turned into a direction key.
     */
    private boolean recordTouch(final int x, final int y)
    {
        // Guards the array bound if an earlier path filled without being cleared.
        if (touchCount >= 10)
        {
            clearTouchPath();
        }
        // True only for the call that records the tenth point, before any reset.
        final boolean clear = touchCount == 9;
        touchPoints[touchCount][0] = x;
        touchPoints[touchCount][1] = y;
        touchCount++;
        if (touchCount > 9)
        {
            // Swipes shorter than 8 pixels are ignored, and the path stays full until the next
            // call clears it.
            if (GameUtils.distance(x, y, touchPoints[0][0], touchPoints[0][1]) < 8)
            {
                return false;
            }
            final int deg = GameUtils.angleBetween(x, y, touchPoints[0][0], touchPoints[0][1]);
            // Rounds the angle to the nearest quarter turn; 100 degrees gives (145 / 90) % 4 = 1,
            // which sends key 1.
            switch (((deg + 45) / 90) % 4)
            {
            case 0:
                onKey(8);
                break;
            case 1:
                onKey(1);
                break;
            case 2:
                onKey(4);
                break;
            case 3:
                onKey(2);
                break;
            }
            clearTouchPath();
        }
        return clear;
    }
    
    /**
     * Key 32 fires the selected child or sends the left command, key 64 sends the
     * right command, other keys go to the focused item.
     */
    
    public final void onKey(final int keyCode)
    {
        if (keyCode == 32)
        {
            // With no selectable children, fire becomes the left command message.
            if (byteAttrs[11] < 1)
            {
                screen.runCommand(texts[2] + "L");
            }
            else if (autoAttack)
            {
                final int i;
                if ((i = findIndex(byteAttrs[12])) != -1)
                {
                    
                    if (children[i].kind.indexOf("G") > -1)
                    {
                        children[i].attachListener(this);
                        (children[i]).onFire();
                    }
                    else if (children[i].kind.indexOf("T") > -1)
                    {
                        children[i].attachListener(this);
                        (children[i]).onFire();
                    }
                    else
                    {
                        screen.runCommand((children[i]).texts[2]);
                    }
                }
            }
            else
            {
                screen.runCommand(texts[2] + "L");
            }
        }
        else if (keyCode == 64)
        {
            screen.runCommand(texts[2] + "R");
        }
        else
        {
            // Keys other than 32 and 64 go by focus mode: ignored, to the selected child, or to
            // the form itself.
            switch (byteAttrs[9])
            {
            case 0:
                break;
            case 1:
            {
                final int n;
                
                if ((n = findIndex(byteAttrs[12])) <= -1)
                {
                    break;
                }
                children[n].handleKey(keyCode);
                break;
            }
            case 2:
                handleKey(keyCode);
                break;
            }
        }
    }
    
    public final void onFire()
    {
        // An empty form tells its listener with step 2 and sends the left command rather than
        // selecting.
        if (byteAttrs[11] < 1)
        {
            if (listener != null)
            {
                listener.notifyStep(2);
            }
            screen.runCommand(texts[2] + "L");
            return;
        }
        final int index;
        
        if ((index = findIndex(byteAttrs[12])) != -1)
        {
            
            if (listener != null)
            {
                listener.notifyStep(1);
            }
            select();
            children[index].attachListener(this);
        }
    }
    
    /**
     * Paints all the menu items on a form
     * 
     * @param g
     *            Graphics object to draw form to
     * 
     * @param pX
     *            X pixel coordinate of form start
     * 
     * @param pY
     *            Y pixel coordinate of form start
     */
    
    public final void paint(final Graphics g, final int pX, final int pY)
    {
    	if(hidden)
    	{
    		return;
    	}
        super.paintItem(g, pX, pY);
		for (int i = 0; i < byteAttrs[13]; i++)
		{
			if (null != children[i])
				(children[i]).paint(g, intAttrs[0] + pX, intAttrs[1] + pY);
		}
        int index;
		// The selected child is painted a second time so it sits on top of the others.
		if ((index = findIndex(byteAttrs[12]))
			!= -1)
		{
			children[index].paint(g, intAttrs[0] + pX,
					intAttrs[1] + pY);
		}
    	// The border is drawn last, over the children.
    	super.paintBorder(g, pX, pY);
    }
}
