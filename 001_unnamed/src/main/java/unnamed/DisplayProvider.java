/*
 * Builds menu widget trees from a binary layout and keeps a shared table of up to 96 named images
 * that widgets look up while they are built. loadUi wraps the bytes in a data stream for
 * readWidgets, which first loads the images named in the header through loadImage, then reads one
 * record per widget, scales it to the design size and attaches it to the current form. All state
 * except midlet is static, so clearImages, setImageLoader and setDesignSize affect every later
 * load; setDesignSize must run before loading to override the layout's own size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
* 显示配置工厂类
*/
public final class DisplayProvider
{

	/**
	* 所隶属的游戏
	*/
	private static Game owner;

	/**
	* 布局模式，0为单个表单，1为列表
	*/
	private static int layoutMode = 0;

	/**
	* 隶属的组合体根（也是范围控制类的首项）
	*/
	private static MenuItem root;

	/**
	* 私有单例
	*/
	private static DisplayProvider instance;

	/**
	* 图像的名称列表。此名称包括后缀。
	*/
	public static String[] imageNames = new String[96];

	/**
	* 图像的文件列表
	*/
	public static Image[] images = new Image[96];

	/**
	* 菜单的图像总数
	*/
	public static int imageCount = 0;
		
	/**
	* 图像加载接口
	*/
	public static ImageLoader imageLoader;

	/**
	* 设计尺寸的宽度
	*/
	public static int designWidth;

	/**
	* 设计尺寸的高度
	*/
	public static int designHeight;
	
	/**
	* 所在MIDlet
	*/
	public MIDlet midlet;

	/**
	* 获取公有单例
	* @param game 所隶属的游戏
	* @return 单例
	*/
	public static synchronized DisplayProvider getInstance(Game game)
	{
		// Only the first call creates the instance and records its game as owner; later calls
		// return it and ignore their argument.
		if(instance == null)
		{
			owner = game;
			instance = new DisplayProvider(game);
		}
		return instance;
	}

	/**
	* 构造函数
	* @param game 所隶属的游戏
	*/
	private DisplayProvider(Game game)
	{
		owner = game;
	}
	
	/**
	* 设置图像加载接口
	* @param loader 图像加载接口
	* @return 无返回
	*/
	public static void setImageLoader(ImageLoader loader)
	{
		imageLoader=loader;
	}

	/**
	* 清空图像列表
	* @return 无返回
	*/
	public static void clearImages()
	{
		// New 96-slot arrays replace the old ones, so names can be loaded again after a clear.
		imageNames = null;
		imageNames = new String[96];
		images = null;
		images = new Image[96];
		imageCount = 0;
	}

	/**
	* 根据文件名获取图片地图
	* @param name 文件名称，此名称包含后缀
	* @return 图片地图
	*/
	private static Image findImage(String name)
	{
		// Linear search by the exact name stored in loadImage; an empty name or one never loaded
		// yields null.
		int n = -1;
		if(name.length() < 1)
		{
			return null;
		}
		else
		{
			for(int i = 0 ; i < imageCount ; i++)
			{
				if(name.equals(imageNames[i]))
				{
					n = i;
					break;
				}
			}
			if(n == -1)
			{
				return null;
			}
			else
			{
				return images[n];
			}
		}
	}

	/**
	* 从文件名加载图片，须完整路径
	* @param name 文件名
	* @return 无返回
	*/
	private void loadImage(String name)
	{
		if(name.length() < 1)
		{
			System.out.println("ui image index too large.");
			return;
		}
		else
		{
			if(imageCount >= imageNames.length)
			{
				System.out.println("ui image index too large.");
				return;
			}
			//查询是否已有同名的图片
			for(int i = 0; i < imageCount; i++)
			{
				if(name.equals(imageNames[i]))
				{
					return;
				}
			}
			// Backslashes become forward slashes only for loading; the name is stored as given, so
			// lookups must use the header's spelling. With the built-in loader a failed load still
			// takes a slot, holding null.
			if(null==imageLoader)
			{
				images[imageCount] = createImageFile(name.replace('\\', '/'));
			}else
				{
						images[imageCount] = imageLoader.load(name.replace('\\', '/'));
				}

			imageNames[imageCount] = name;
			imageCount ++;
		}
	}

	/**
	* 创建图像文件
	* @param fileName 文件名
	* @return 图片实例
	*/
	private static Image createImageFile(String fileName)
	{
		// Names of four characters or fewer return null without a load attempt; any failure in
		// Image.createImage is printed and turned into null.
		if(fileName.length() <= 4)
		{
			return null;
		}
		Image i;
		try
		{
			i = Image.createImage(fileName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return i;
	}

	/**
	* 设置公共尺寸
	* @param w 设计宽度
	* @param h 设计高度
	* @return 无返回
	*/
	public static void setDesignSize(int w, int h)
	{
		designWidth = w;
		designHeight = h;
	}

	/**
	* 读取组件
	* @param fileData 组件的二进制数据
	* @return 此组件自身
	*/
	public final MenuItem loadUi(byte[] fileData)
	{
		MenuItem returnWidgets = null;

		try
		{
			ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(fileData);
			DataInputStream dataIn = new DataInputStream(byteArrayIn);
			returnWidgets = readWidgets(dataIn);
			dataIn.close();
			byteArrayIn.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return returnWidgets;
	}

	/**
	* 读取组合的组件
	* @param in 文件的二进制输入流
	* @return 组件根
	*/
	private MenuItem readWidgets(DataInputStream in)
	{
		try
		{
			String typestr = null;
			// Each name is loaded when its comma is reached, so only names followed by a comma
			// load: "a.png,b.png," loads both, "a.png,b.png" loads only a.png.
			String imageList = in.readUTF();		//ui图像的名称字符串，由逗号分隔
			int start = 0;
			int end = 0;
			for(int i = 0; i < imageList.length(); i++)
			{
				if(imageList.charAt(i) == ',')
				{
					end = i;
					loadImage(imageList.substring(start, end));
					start = end + 1;	//去除逗号
				}
			}
			layoutMode = in.readByte();
			Squad container = null;

			// Read and discarded to keep the following fields aligned.
			in.readByte();
			short origWidth = in.readShort();
			// A design size already set by setDesignSize wins; otherwise the layout's own size is
			// used, giving a scale of one.
			if(designWidth == 0)
			{
				designWidth = origWidth;
			}
			short origHeight = in.readShort();
			if(designHeight == 0)
			{
				designHeight = origHeight;
			}

			//调整至适当的缩放比例
			if(layoutMode == 1)
			{
				// Scaling multiplies by 256 and the design size, divides by the original size and
				// shifts back; here it yields exactly the design size. For a coordinate, 88 with
				// original 176 and design 240 gives (22528*240/176)>>8 = 120. A zero original size
				// throws, and the catch returns null.
				root = new PageList(0, 0, (origWidth << 8) * designWidth / origWidth >> 8, (origHeight << 8) * designHeight / origHeight >> 8);
			}
			// Records follow until an empty type string; lastwidget carries the widget being
			// configured through the shared steps below.
			MenuItem lastwidget = null;
			//读取
			while(!(typestr = in.readUTF()).equals(""))
			{
				//读取组件属性
				int x = (in.readShort() << 8) * designWidth / origWidth >> 8;
				int y = (in.readShort() << 8) * designHeight / origHeight >> 8;
				int w = (in.readShort() << 8) * designWidth / origWidth >> 8;
				int h = (in.readShort() << 8) * designHeight / origHeight >> 8;
				String name = in.readUTF();
				String mainText = in.readUTF();
				String labelStr = in.readUTF();
				int backColor = in.readInt();		//注意不要读串错行了
				boolean transparent = in.readBoolean();
				boolean bordered = in.readBoolean();
				int borderColor = in.readInt();
				int foreColor = in.readInt();
				int focusBorderColor = in.readInt();
				int selectedBackColor = in.readInt();
				short index = in.readShort();
				String normalImageFile = in.readUTF();
				String selectedImageFile = in.readUTF();
				short normalImageMode = in.readShort();
				short selectedImageMode = in.readShort();
				byte hAlign = in.readByte();
				byte vAlign = in.readByte();
				byte imageAlign = in.readByte();
				boolean tiled = in.readBoolean();

				// Each type accepts its full name or a one-letter code; buttons, combo boxes, text
				// boxes and grids get the game as commandSink, text fields get it as app.
				if(typestr.equals("Label") || typestr.equals("L"))
				{
					lastwidget = new TextItem(name, x, y, w, h);
				}
				else if(typestr.equals("Button") || typestr.equals("B"))
				{
					MenuOption bt=new MenuOption(name,x,y,w,h);
					bt.commandSink = owner;
					lastwidget = bt;
				}
				else if(typestr.equals("ComboBox") || typestr.equals("C"))
				{
					OptionSelector oBox=new OptionSelector(container,name,x,y,w,h);
					oBox.commandSink = owner;
					lastwidget =oBox;

				}
				else if(typestr.equals("TextField") || typestr.equals("E"))
				{
					MenuScreen textField=new MenuScreen(name,mainText,x,y,w,h);
					textField.app = owner;
					lastwidget=textField;
				}
				else if(typestr.equals("TextBox") || typestr.equals("T"))
				{
					ItemList textBox=new ItemList(name,mainText,x,y,w,h);
					textBox.commandSink = owner;
					lastwidget=textBox;
				}
				else if(typestr.equals("HelpBox") || typestr.equals("H"))
				{
					ScrollList helpBox=new ScrollList(name,mainText,x,y,w,h);
					lastwidget=helpBox;
				}
				else if(typestr.equals("Grid") || typestr.equals("G"))
				{
					TileGrid tGrid=new TileGrid(name,x,y,w,h,3,3,0);
					tGrid.commandSink = owner;
					lastwidget=tGrid;
				}
				else if(typestr.equals("Progress") || typestr.equals("P"))
				{
				ProgressBar progress=new ProgressBar(name,x,y,w,h);
					lastwidget=progress;
				}
				
				// In single-form mode each Form becomes a new root Squad; in list mode it adds a
				// page to the PageList. Either way it becomes the container, so a Form must
				// precede the widgets it holds.
				if(typestr.equals("Form") || typestr.equals("F"))
				{
					if(layoutMode == 0)
					{
						root = new Squad(name, x, y, w, h);
						container = (Squad)root;
					}
					else
					{
						//将自身添加列表
						((PageList)root).addItem(name);
						container = ((PageList)root).currentItem();
					}
					container.screen = owner;
					container.intAttrs[0] = x;
					container.intAttrs[1] = y;
					container.intAttrs[2] = w;
					container.intAttrs[3] = h;
					lastwidget = container;
				}
				
				//设置其他属性
				lastwidget.setLabel(labelStr);
				lastwidget.setBackColor(backColor);
				lastwidget.setTransparent(transparent);
				lastwidget.bordered = bordered;
				lastwidget.setBorderColor(borderColor);
				lastwidget.setForeColor(foreColor);
				lastwidget.setFocusBorderColor(focusBorderColor);
				lastwidget.setSelectedBackColor(selectedBackColor);
				if(!typestr.equals("Form") && !typestr.equals("F"))
				{
					container.addChild(lastwidget);
				}
				lastwidget.setIndex(index);
				lastwidget.setNormalImage(findImage(normalImageFile));
				lastwidget.setSelectedImage(findImage(selectedImageFile));
				lastwidget.setNormalImageMode(normalImageMode);
				lastwidget.setSelectedImageMode(selectedImageMode);
				lastwidget.setHAlign(hAlign);
				lastwidget.setVAlign(vAlign);
				lastwidget.setImageAlign(imageAlign);
				lastwidget.tiled = tiled;
				lastwidget.setText(mainText);
			}
			// In list mode the first page is made current and updateSelection gives it the list's
			// state, setting the others to 0.
			if(layoutMode==1)
			{
				root.byteAttrs[12]=0;
				root.updateSelection();
			}
			return root;
		}
		catch(EOFException e)
		{
			// Data that ends without the empty terminator still returns the tree built so far,
			// with the same list-mode finish.
			if(layoutMode == 1)			//如果是列表模式
			{
				root.byteAttrs[12] = 0;
				root.updateSelection();
			}

			return root;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
