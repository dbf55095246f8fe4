package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends ItemList
{
	public ScrollList(String id, String title, int x, int y, int w, int h)
	{
		super(id, title, x, y, w, h);
		
		// Marks this item as kind "H".
		this.kind = "H";
	}

	public final void handleKey(int keyCode) 
	{
		switch (keyCode)
		{
		case 2:
		case 16:
		case 32768:
			this.clipped = false;
			
			// Pages forward by a full view; a page that would start past the last item is undone
			// and clipped is set.
			this.props[12] += this.visibleCount;
			if (this.props[12] > this.props[11] - 1) 
			{
				this.props[12] -= this.visibleCount;
				clipped = true;			//eol reached, no need to move any selection cursor
			}
			break;
		case 1:
		case 512:
			// Paging back stops at 0.
			this.props[12] -= this.visibleCount;
			if (this.props[12] < 0)
				this.props[12] = 0;

			// Reaching the last item marks the list clipped.
			if (this.props[12] == this.props[11] - 1)
				this.clipped = true;
			else
				this.clipped = false;
			break;	
		}
	}
	
	/*
	 * paint
	 */
	public final void paint(Graphics g, int xArg, int yArg) {
		//item is hidden
		if (hidden) return;
	
		super.paintImages(g, xArg, yArg);
		switch (this.props[WIDGET_PROP_FOCUS_STATE])
		{
			//VIEWSTYLE =
			//plain list
			case 2:
				//dont paint over valid transparent images
				if (!this.isTransparent())
				{
					g.setColor(this.values[5]);
		            g.fillRect(this.values[0] + xArg, this.values[1] + yArg, this.values[2], this.values[3]);
				}
				break;
			//outlined list
			case 1:
				g.setColor(this.values[7]);
				g.drawRect(this.values[0] + xArg - 1, this.values[1] + yArg - 1, this.values[2] + 2, this.values[3] + 2);
				break;
		}

		/*
		 * paint each option
		 */
		if (!isTransparent())
		{
			//make all options transparent
			for (int i=0; i<this.props[13]; i++)
				children[i].setTransparent(true);
			//set selected option as visible
			children[this.props[12]].setTransparent(false);
		}
		// Paints only the visible window starting at the first shown item in props[12], offset by each
		// child's height.
		for (int i = this.props[12]; i < this.props[12] + this.visibleCount && i < this.props[11]; i++) 
		{
			//paint each item in viewable range
			children[i].setBackColor(this.values[4]);
			byte spread = this.props[3];
			children[i].paint(g, xArg, yArg  +	spread/2 + 
											(i - this.props[12]) * children[i].values[3]);
		}

		/*
		 * paint scroll bar 
		 */					
		if (this.props[11] > this.visibleCount)
		{
			g.setColor(this.values[6]);
			//draw scrollbar
			g.drawRect(this.values[0] + xArg + this.values[2] - 
					this.scrollBarWidth - 1, this.values[1] + yArg, 
					this.scrollBarWidth + 1, this.values[3]);            

			//calculate size of handle
			byte list_size = (this.props[11] < 1) ? 1 : this.props[11];
			
			//draw handle of scrollbar
			g.fillRect(this.values[0] + xArg + this.values[2] - 
					this.scrollBarWidth + 1, 
					this.values[1] + yArg + 2 + (this.props[12] * (this.values[3] - 3)) / 
					list_size, this.scrollBarWidth - 2, 
					(this.props[11] - this.props[12] > this.visibleCount ? 
							this.visibleCount : 
							this.props[11] - 
							this.props[12]) * 
					(this.values[3] - 3) / 
					list_size);
		}

		if (bordered)
		{
			g.setColor(this.values[6]);
			g.drawRect(this.values[0] + xArg, this.values[1] + yArg, this.values[2], this.values[3]);
		}		
	}	
}
