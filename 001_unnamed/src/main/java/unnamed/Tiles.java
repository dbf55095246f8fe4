/*
 * Draws a layered tile map seen through a Camera, either cell by cell each frame or through an
 * off-screen buffer that is shifted by whole cells as the view scrolls, with only the newly
 * exposed strips repainted. Each cell is a short: negative values are not drawn; otherwise bits 12
 * to 15 give the flip, bits 8 to 11 the tile set and the low byte the tile number for
 * Game.tileSheet.drawFrame. Callers choose which layers appear by passing codes matched against
 * tileCodes. startFlash replaces drawing with a color flash, after which the buffer is rebuilt.
 * Map and cell sizes are static and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tiles
{
	/**
	* 列数
	*/
	public static short mapCol=1;
	/**
	* 行数
	*/
	public static short mapRow=1;
	/**
	* 地图的像素宽度与高度，敌人的目标限制在其中
	*/
	public int pixelWidth, pixelHeight;
	/**
	* 贴图的尺寸，十六进位
	*/
	public static byte cellSize=0x10;
	/**
	* 贴图的尺寸，十六进位
	*/
	public static byte cellSideSize=0x10;
	/**
	* 贴图种类数量
	*/
	public byte tileTypeCount=0x1;
	/**
	* 贴图类型代码表
	*/
	public byte[] tileCodes;
	/**
	* 贴图集合
	*/
	public short[][][] tileLayers;

	/**
	* 视图
	*/
	public Camera focus;

	/**
	* 横向坐标
	*/
	public int viewX;
	/**
	* 纵向坐标
	*/
	public int viewY;

	/**
	* 屏幕的绘图区域的横坐标左边沿在坐标系里的位置
	*/
	public int tileStartX = 0;
	/**
	* 屏幕的绘图区域的纵坐标上边沿在坐标系里的位置
	*/
	public int tileStartY = 0;
	/**
	* 屏幕的绘图区域的横坐标右边沿在坐标系里的位置
	*/
	public int tileEndX = 0;
	/**
	* 屏幕的绘图区域的纵坐标下边沿在坐标系里的位置
	*/
	public int tileEndY = 0;

	/**
	* 贴图的显示标识
	*/
	public boolean visible;

	/**
	* 缓存图像
	*/	
	public Image buffer;
	/**
	* 缓存笔
	*/
	public Graphics bufferGraphics;
	/**
	* 缓存状态
	*/
	public byte bufferState;

	/**
	* 默认移动速度
	*/
	public byte DEFAULT_SPEED = 1;
	/**
	* 变速时的移动速度
	*/
	public byte ALT_SPEED = 2;

	/**
	* 下降沿网格闪烁标识
	*/
	public boolean flashing = false;
	/**
	* 下降沿网格闪烁颜色列表
	*/
	public int[] flashColors;
	/**
	* 下降沿网格闪烁状态变量
	*/
	public int flashStep = 0;

	/**
	* 游戏的群贴图标签列表
	*/
	public String[] labels;
	/**
	* 当前的贴图标签
	*/
	public String tagText="";
	/**
	* 贴图提示
	*/
	public String hint="";
	/**
	* 贴图的副标题
	*/
	public String subtitle="";

	/**
	* 构造函数
	*/
	public Tiles()
	{
		// State 0 makes the first scrolled paint fill the whole buffer.
		bufferState = 0;
	}

	/**
	* 读取贴图标签字符串
	* @return 贴图标签字符串
	*/
	public final String extractTag()
	{
		// Returns the three characters after the last '&', e.g. "map&abc9" gives "abc"; without
		// '&' it starts at index 0, and fewer than three characters there throws.
		return tagText.substring(tagText.lastIndexOf('&') + 1 ,tagText.lastIndexOf('&') + 1 + 3);
	}

	/**
	* 判断指定位置是否有贴图
	* @param i 行号
	* @param j 列号
	* @return 是否有贴图，布尔
	*/
	public final boolean hasTileAt(int i, int j)
	{
		// Only layers whose code is 1 count; i indexes rows and j columns.
		for(int l = 0 ; l < tileCodes.length ; l ++)
		{
			if(tileCodes[l] == 1 && tileLayers[l][i][j] != -1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	* 更新当前视图
	*/
	public final void updateFocus()
	{
		focus.update();		//更新自身
	}

	/**
	* 开始闪烁网格
	* @param c 闪烁颜色列表
	* @param length 闪烁时长
	* @return 无返回
	*/
	public final void startFlash(int[] c, int length)
	{
		flashColors = c;
		// Each frame draws one color and counts down: colors {A, B} with length 3 give six frames
		// A, B, A, B, A, B.
		flashStep = length * 2;		//两次翻转的时长
		flashing = true;
	}

	/**
	* 显示网格
	* @param tileCodes 不同类型贴图的显示标识
	* @param x 横向坐标
	* @param y 纵向坐标
	* @param scrolling 卷屏
	* @return 无返回
	*/
	public final void paint(Graphics g, byte[] tileCodes, int x, int y, boolean scrolling)
	{
		if(flashing)		//网格闪烁
		{
			// While flashing nothing else is drawn, and the flash only advances when the first
			// requested code is 0.
			if(tileCodes[0] == 0)
			{
				g.setColor(flashColors[flashStep / 1 % flashColors.length]);
				g.fillRect(x, y, focus.width, focus.height);			
				flashStep --;
				if(flashStep == 0)
				{
					flashing = false;
					resetBuffer();
					return;
				}
			}
		}
		else
		{
			//painting grid
			if(scrolling)
			{
				ensureBuffer(focus.width + cellSize, focus.height + cellSideSize);	//需要额外保留单元图像区域
				paintScrolled(g, tileCodes, x, y);
			}
			else
			{
				paintTiles(g, tileCodes, x, y);
			}
		}
	}

	private void paintTiles(Graphics g, byte[] tileCodes, int x, int y)
	{
		// Example: draw x 40, width 176, 16-pixel cells give columns 2 up to 14 exclusive.
		tileStartX = focus.getDrawPosition()[0] / cellSize;		//显示的横起点
		tileStartY = focus.getDrawPosition()[1] / cellSideSize;		//显示的纵起点
		tileEndX = tileStartX + focus.width / cellSize + 1;
		tileEndY = tileStartY + focus.height / cellSideSize + 1;

		for(int i = 0 ; i < tileCodes.length ; i ++)		//不同类型的贴图
		{
			// Layers run from the last index down, so lower-index layers are drawn later and end
			// on top.
			for(int l = tileTypeCount - 1 ; l >= 0; l --)
			{
				if(tileCodes[i] == this.tileCodes[l])	//只绘制可显示的贴图
				{
					for(int j = tileStartY; j < tileEndY && j < mapRow && j >=0; j++)
					{
						for(int k = tileStartX; k < tileEndX && k < mapCol && k >= 0; k++)
						{
							currentTile = tileLayers[l][j][k];
							if(currentTile > -1)
							{
								int flip = (currentTile & 0xF000) >> 12;
								int tileSet = (currentTile & 0xF00) >> 8;
								int tileNumber = currentTile & 0xFF;
								Game.tileSheet.drawFrame(g, tileSet, tileNumber, k * cellSize - focus.getDrawPosition()[0] + x, j * cellSideSize - focus.getDrawPosition()[1] + y, flip);
							}
						}
					}
				}
			}
		}
	}

	private void ensureBuffer(int width, int height)
	{
		// Created once at the first requested size and filled black; later size changes do not
		// resize it.
		if(buffer == null)
		{
			buffer = Image.createImage(width, height);
			bufferGraphics = buffer.getGraphics();
			bufferGraphics.setColor(0x000000);
			bufferGraphics.fillRect(0, 0, width, height);
		}
	}
	
	private void paintScrolled(Graphics g, byte[] tileCodes, int x, int y)
	{
		int dX, dY;
		// The previous start cell is kept so the difference gives how many whole cells the view
		// moved.
		dX = tileStartX;
		dY = tileStartY;
		tileStartX = focus.getDrawPosition()[0] / cellSize;
		tileStartY = focus.getDrawPosition()[1] / cellSideSize;
		tileEndX = tileStartX + focus.width / cellSize + 1;
		tileEndY = tileStartY + focus.height / cellSideSize + 1;

		//初始化缓存
		if(bufferState == 0)
		{
			// The first call, or any call after resetBuffer, paints the whole visible range into the
			// buffer.
			bufferState = 1;
			Graphics buffer = this.buffer.getGraphics();
			// Cleared first, so empty cells do not keep the pixels of an earlier view.
			buffer.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
			paintRange(buffer, tileStartX, tileStartY, tileEndX, tileEndY, tileCodes);
		}
		else
		{
			//滚屏填充缓存
			if(tileStartX != dX || tileStartY != dY)
			{
				//用去掉无用区域的图形剪裁图像并复制到新的位置
				bufferGraphics.copyArea(0,
										0,
										buffer.getWidth(),
										buffer.getHeight(),
										-(tileStartX - dX) * cellSize,
										-(tileStartY - dY) * cellSideSize,
										Graphics.LEFT | Graphics.TOP);
			}
			// After a move, copyArea shifts the buffer opposite to it, e.g. one column right moves
			// content 16 pixels left; paintEdges then runs every frame, moved or not.
			paintEdges(bufferGraphics, tileCodes);
		}
		// The buffer begins at a cell boundary, so it is drawn back by the remainder, e.g. draw x
		// 40 with 16-pixel cells shifts it 8 pixels left.
		int dx = focus.getDrawPosition()[0] % cellSize;
		int dy = focus.getDrawPosition()[1] % cellSideSize;
		g.drawImage(buffer, -dx + x, -dy + y, Graphics.LEFT | Graphics.TOP);		//须整数
	}

	private void paintEdges(Graphics g, byte[] tileCodes)
	{
		//绘制因镜头移动带来的边缘
		//要对镜头模式进行区分
		byte xStep = focus.target.getDirX();
		byte yStep = focus.target.getDirY();
		int xNum = focus.width / cellSize;
		int yNum = focus.height / cellSideSize;

		//自由移动或缓移
		if(focus.mode == 1)
		{
			// While easing in mode 1, the ease step's sign overrides the target's direction:
			// positive becomes -1, negative becomes 1.
			if(focus.easingX)
			{
				if(focus.easeStepX > 0)			//向右移
				{
					xStep = -1;
				}
				else if(focus.easeStepX < 0)
				{
					xStep = 1;
				}
			}
			if(focus.easingY)
			{
				if(focus.easeStepY > 0)			//向下移
				{
					yStep = -1;
				}
				else if(focus.easeStepY < 0)
				{
					yStep = 1;
				}
			}
		}
		// Because tileEndX is tileStartX + xNum + 1, -1 repaints only the first column and 1 only
		// the last, after clearing the vacated strip with the pen's current color.
		switch(xStep)
		{
			case -1:
				//向右移，绘制空出的左边
				g.fillRect(0, 0, cellSize, buffer.getHeight());
				//绘制新进入的左边
				paintRange(g, tileStartX, tileStartY, tileEndX - xNum, tileEndY, tileCodes);
				break;
			case 1:
				//向左移，绘制空出的右边
				g.fillRect(buffer.getWidth() - cellSize, 0, cellSize, buffer.getHeight());
				//绘制新进入的右边
				paintRange(g, tileStartX + xNum, tileStartY, tileEndX, tileEndY, tileCodes);
				break;
			default:
				break;
		}
		switch(yStep)
		{
			case -1:
				//向下移，绘制空出的上边
				g.fillRect(0, 0, buffer.getWidth(), cellSideSize);
				//绘制新进入的上边
				paintRange(g, tileStartX, tileStartY, tileEndX, tileEndY - yNum, tileCodes);
				break;
			case 1:
				//向上移，绘制空出的下边
				g.fillRect(0, buffer.getHeight() - cellSideSize, buffer.getWidth(), cellSideSize);
				//绘制新进入的下边
				paintRange(g, tileStartX, tileStartY + yNum, tileEndX, tileEndY, tileCodes);
				break;
			default:
				break;
		}
	}

	/**
	* 重置缓存状态
	* @return 无返回
	*/
	public final void resetBuffer()
	{
		// The next scrolled paint rebuilds the whole buffer instead of shifting it.
		bufferState = 0;
	}


	/**
	 * Scratch value shared by paintTiles and paintRange.
	 */
	public short currentTile;

	/**
	* 绘制指定范围的贴图
	* @param g 笔
	* @param startX 绘制区域的起点列
	* @param startY 绘制区域的起点行
	* @param endX 绘制区域的终点列
	* @param endY 绘制区域的终点行
	* @param tileCodes 不同类型贴图的显示标识
	* @return 无返回
	*/
	private void paintRange(Graphics g, int startX, int startY, int endX, int endY, byte[] tileCodes)
	{
		// Negative starts are clamped and ends stop at the map size, so strips outside the map
		// paint nothing.
		if(startX < 0)
		{
			startX = 0;
		}
		if(startY < 0)
		{
			startY = 0;
		}
		for(int i = 0 ; i < tileCodes.length ; i ++)		//不同类型的贴图
		{
			for(int l = tileTypeCount - 1 ; l >= 0; l --)
			{
				if(this.tileCodes[l] == tileCodes[i])	//只绘制可显示的贴图
				{
					for(int j = startY; j < endY && j < mapRow; j++)
					{
						for(int k = startX; k < endX && k < mapCol; k++)
						{
							currentTile = tileLayers[l][j][k];
							if(currentTile > -1)
							{
								int flip = (currentTile & 0xF000) >> 12;
								int tileSet = (currentTile & 0xF00) >> 8;
								int tileNumber = currentTile & 0xFF;
								// Positions are relative to the buffer's first cell: column 5 with
								// tileStartX 2 and 16-pixel cells draws at 48.
								Game.tileSheet.drawFrame(g, tileSet, tileNumber, k * cellSize - focus.getDrawPosition()[0] / cellSize * cellSize, j * cellSideSize - focus.getDrawPosition()[1] / cellSideSize * cellSideSize, flip);
							}
						}
					}
				}
			}
		}
	}

}
