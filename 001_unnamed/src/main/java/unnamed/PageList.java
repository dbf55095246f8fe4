package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* 选项列表，基于MenuItem
*/
public final class PageList extends MenuItem
implements Listener
{
	/**
	* 构造函数
	* @param x 横坐标
	* @param y 纵坐标
	* @param w 宽度
	* @param h 高度
	*/
	public PageList(
			int x,	//横坐标
			int y,	//纵坐标
			int w,	//宽度
			int h	//高度
	)
	{
		// byteAttrs[13] is the item count, [11] the next id, [12] the selected id and [9] the
		// list's state.
		capacity = 8;	//初始容量
		children = new MenuItem[capacity];
		intAttrs[0] = x;
		intAttrs[1] = y;
		intAttrs[2] = w;
		intAttrs[3] = h;
		// State 2 is the selected state, so a new list at once takes the up and down keys.
		setState(2);
	}

	/**
	* 添加新项目
	* @param name 名称
	* @return 是否添加成功
	*/
	public final boolean addItem(String name)
	{
		// children is never enlarged, so at most capacity items (8) can be added.
		if(byteAttrs[13] > capacity - 1)
		{
			System.out.println("Item index too big.");
			return false;
		}
		else
		{
			children[byteAttrs[13]] = new Squad(
				name,
				intAttrs[0],
				intAttrs[1],
				intAttrs[2],
				intAttrs[3]);
			// Items are identified by byteAttrs[10], taken from the running id byteAttrs[11], not
			// by array position.
			children[byteAttrs[13]].byteAttrs[10] = byteAttrs[11];
			children[byteAttrs[13]].setText(name);
			// The newly added item becomes the selection.
			byteAttrs[12] = byteAttrs[11];
			byteAttrs[11] ++;
			byteAttrs[13] ++;
			updateSelection();
		}
		return true;
	}

	/**
	* 设置状态
	* @param m 状态
	* @return 无返回
	*/
	public final void notifyStep(int m)
	{
		// The selected item hands its state up, and updateSelection passes it back down to that
		// item.
		setState(m);
		updateSelection();
	}

	/**
	* 解除绑定
	* @return 无返回
	*/
	public final void onBlur()
	{
		if(byteAttrs[13] > 0)		//列表中有项目
		{
			((Squad)children[byteAttrs[12]]).onBlur();
		}
	}

	/**
	* 当前选中的项目
	* @return 当前项目
	*/
	public final Squad currentItem()
	{
		// byteAttrs[12] is an id but indexes children; the two agree only while ids equal
		// positions.
		return (Squad)children[byteAttrs[12]];
	}

	/**
	* 刷新选择列表
	* @return 无返回
	*/
	public final void updateSelection()
	{
		for(int i = 0; i < byteAttrs[13] ; i++)
		{
			if(children[i].byteAttrs[10] == byteAttrs[12])
			{
				//计算并且显示当前选项
				children[i].setState(byteAttrs[9]);
				// Only the selected item takes this list's state and gets this list as its
				// listener; the others get state 0.
				children[i].attachListener(this);
			}
			else
			{
				children[i].setState(0);
			}
		}
	}

	/**
	* 响应按键
	* @param k 键位码
	* @return 无返回
	*/
	public final void onKey(int k)
	{
		// With no items there is no current item to take the key.
		if(byteAttrs[13] == 0)
		{
			return;
		}
		switch(byteAttrs[9])
		{
			case 0:			//处于浏览（layout）状态
				currentItem().onKey(k);
				break;
			case 1:			//处于编辑（edit）状态
				currentItem().onKey(k);
				break;
			case 2:		//if selected
				switch(k)
				{
					// 1 << 8 moves up and 1 << 10 moves down, both wrapping around the ends.
					case (1 << 8):		//上移
					//如果处于很上面，则变到最后
						byteAttrs[12] --;
						if(byteAttrs[12] < 0)
						{
							// Wraps to the last id handed out, taken as the last item.
							byteAttrs[12] = (byte)(byteAttrs[11] - 1);
						}
						updateSelection();
						break;
					case (1 << 10):		//下移
					//if till bottom
						byteAttrs[12] ++;
						if(byteAttrs[12] > byteAttrs[11] - 1)
						{
							byteAttrs[12] = 0;
						}
						updateSelection();
						break;
					default:
						currentItem().onKey(k);		//向下传递活动状态
						break;
				}
			break;
			default:
				break;
		}
	}

	/**
	* 	绘制列表内的选项
	*/
	public final void paint(Graphics g, int x, int y)
	{
		// With no items, children[byteAttrs[12]] is null and currentItem would fail.
		if(byteAttrs[13] > 0)		//列表中有项目
		{
			currentItem().paint(g, x, y);
		}
	}
}
