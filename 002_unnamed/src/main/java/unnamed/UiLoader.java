/*
 * Singleton that builds widget trees from binary screen resources and keeps a shared cache of up
 * to 96 images those screens refer to. loadScreen opens the resource and readScreen does the work.
 * readScreen first caches the listed images, then reads a header and one record per widget. It
 * scales each coordinate from the file's size to the design size and attaches each widget to the
 * most recent Form. cloneItem copies an existing widget by kind. Most state is static, so the
 * cache and design size carry over between screens until reset or setDesignSize is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class UiLoader
{
   private static UiLoader instance;
   private static Game app;
   /**
    * Set from each screen header: 1 makes the root a MenuList with one page per Form record, while
    * 0 makes each Form record a new ItemPanel root.
    */
   private static int layoutMode = 0;
   public MIDlet midlet;
   public static String[] imageNames = new String[96];
   public static Image[] images = new Image[96];
   public static ImageLoader imageLoader;
   public static int imageCount = 0;
   private static Widget rootItem;
   /**
    * Target size for scaling. While zero, the next screen read adopts its own stored size, which
    * then sticks for later screens.
    */
   public static int designWidth;
   public static int designHeight;
   /**
    * Only the first call creates the instance and stores its game; later calls return it and
    * ignore the argument.
    */
   public static synchronized UiLoader getInstance(Game game) {
      if (instance == null) {
         app = game;
         instance = new UiLoader(game);
      }
      return instance;
   }
   private UiLoader(Game game) {
      app = game;
   }
   public static void setImageLoader(ImageLoader loader) {
      imageLoader = loader;
   }
   /**
    * Empties the image cache by swapping in fresh 96-entry arrays, so later screens load their
    * images again.
    */
   public static void reset() {
      imageNames = null;
      imageNames = new String[96];
      images = null;
      images = new Image[96];
      imageCount = 0;
   }
   /**
    * Builds a new widget of the same kind through its constructor, then overwrites its props,
    * values, strings and images element by element, so the new arrays must be at least as long as
    * the source's. Unknown kinds return null and nothing is copied.
    */
   public static Widget cloneItem(Widget item) {
      Widget result = null;
      if (item.kind.equals("Button") || item.kind.equals("B")) {
         result = new ButtonItem(item.strings[1],
                                 item.values[0],
                                 item.values[1],
                                 item.values[2],
                                 item.values[3]);
      } else if (item.kind.equals("Label") || item.kind.equals("L")) {
         result = new ScrollLabel(item.strings[1],
                                  item.values[0], item.values[1],
                                  item.values[2], item.values[3]);
      } else if (item.kind.equals("ComboBox") || item.kind.equals("C")) {
         result = new OptionSelector(((OptionSelector) item).parentScreen,
            item.strings[1], item.values[0], item.values[1], item.values[2],
            item.values[3]);
      } else if (item.kind.equals("TextField") || item.kind.equals("T")) {
         result = new EditField(item.strings[1], item.strings[3],
                                item.values[0], item.values[1], item.values[2],
                                item.values[3]);
      } else if (item.kind.equals("TextBox") || item.kind.equals("E")) {
         result = new ItemList(item.strings[1], item.strings[3],
                               item.values[0], item.values[1], item.values[2],
                               item.values[3]);
      } else if (item.kind.equals("Grid") || item.kind.equals("G")) {
         result = new GridPanel(item.strings[1],
                                item.values[0], item.values[1], item.values[2],
                                item.values[3], item.props[7], item.props[8],
                                ((GridPanel) item).topOffset);
      } else if (item.kind.equals("Progress") || item.kind.equals("P")) {
         result = new ProgressItem(item.strings[1],
                                   item.values[0], item.values[1],
                                   item.values[2], item.values[3]);
      }

      if (null != result) {
         for (int i = 0; i < item.props.length; i++) {
            result.props[i] = item.props[i];
         }
         for (int i = 0; i < item.values.length; i++) {
            result.values[i] = item.values[i];
         }
         for (int i = 0; i < item.strings.length; i++) {
            result.strings[i] = item.strings[i];
         }
         for (int i = 0; i < item.images.length; i++) {
            result.images[i] = item.images[i];
         }
         result.bordered = item.bordered;
         result.hidden = item.hidden;
         result.locked = item.locked;
         result.selected = item.selected;
         result.tiled = item.tiled;
      }
      return result;
   }
   /**
    * Linear search by the exact path string as it appeared in the screen file; empty or uncached
    * paths give null.
    */
   private static Image findImage(String path) {
      if (path.length() < 1)
         return null;
      int idx = -1;
      for (int i = 0; i < imageCount; i++) {
         if (! path.equals(imageNames[i]))
            continue;
         idx = i;
         break;
      }
      if (idx == -1)
         return null;
      return images[idx];
   }
   /**
    * Skips empty paths, a full table and paths already cached. Loading goes through the
    * ImageLoader when one is set. Backslashes become slashes only for loading, while the raw path
    * is stored so findImage matches the same spelling. A null from loadImage still takes a slot.
    */
   private void cacheImage(String path) {
      if (path.length() < 1 || UiLoader.imageCount >= UiLoader.imageNames.length) {
         System.out.println("ui image index too large." + imageCount);
         return;
      }
      for (int i = 0; i < imageCount; i++) {
         if (path.equals(imageNames[i])) {
            return;
         }
      }
      if (null == imageLoader) {
         images[imageCount] = loadImage(
            path.replace('\\','/'));
      } else {
         images[imageCount] = imageLoader.load(path.replace('\\','/'));
      }
      imageNames[imageCount] = path;
      imageCount++;
   }
   /**
    * Names of four characters or fewer yield null, as does any exception from Image.createImage,
    * whose stack trace is printed.
    */
   private static Image loadImage(String resName) {
      try {
         if (resName.length() <= 4)
            return null;
         return Image.createImage(resName);
      } catch (Exception E) {
         E.printStackTrace();
         return null;
      }
   }
   public static void setDesignSize(int width, int height) {
      designWidth = width;
      designHeight = height;
   }
   /**
    * Any failure while opening or parsing yields null rather than an exception.
    */
   public final Widget loadScreen(String screenPath) {
      Widget res;
      try {
         DataInputStream in = new DataInputStream(
            Game.openResource(screenPath.getClass(),
                                 screenPath));
         res = readScreen(in);
         in.close();
      }
      catch (Exception E) {
         res = null;
      }
      return res;
   }
   private Widget readScreen(DataInputStream in) {
      try {
         // comma-terminated list of image paths
         String images = in.readUTF();
         int index1 = 0;
         int index2 = 0;
         // index2 marks the start of the next path. For "a.png,b.png," the commas at 5 and 11
         // cache substrings 0–5 and 6–11. Text after the last comma is ignored.
         for (int i = 0; i < images.length(); i++) {
            if (images.charAt(i) == ',') {
               index1 = index2;
               index2 = i;
               cacheImage(images.substring(index1, index2));
               index2++;
            }
         }
         // Header: layout mode, an ignored byte, then the width and height the screen was authored
         // at.
         layoutMode = in.readByte();
         in.readByte();
         int originalWidth = in.readShort();
         if (designWidth == 0)
            designWidth = originalWidth;
         int originalHeight = in.readShort();
         if (designHeight == 0)
            designHeight = originalHeight;
         // The root's size works out to exactly designWidth by designHeight, since the stored size
         // cancels out.
         if (layoutMode == 1) {
            rootItem = new MenuList(0, 0,
                                    originalWidth * (designWidth << 8) / originalWidth >> 8,
                                    originalHeight * (designHeight << 8) / originalHeight >> 8);
         }
         Widget item = null;
         ItemPanel forma = null;
         String cls;
         // One record per widget until an empty class name. The fields below are read in a fixed
         // order that must match the resource layout.
         while (! (cls = in.readUTF()).equals("")) {
            int originalX = in.readShort();
            // Scaling uses 8-bit fixed point: with an authored width of 240 and designWidth 176, x
            // 120 becomes 120*45056/240 = 22528, shifted right 8 to 88.
            int x = originalX * (designWidth << 8) / originalWidth >> 8;
            int originalY = in.readShort();
            int y = originalY * (designHeight << 8) / originalHeight >> 8;
            int originalWidth0 = in.readShort();
            int width = originalWidth0 * (designWidth << 8) / originalWidth >> 8;
            int originalHeight0 = in.readShort();
            int height = originalHeight0 * (designHeight << 8) / originalHeight >> 8;
            String title = in.readUTF();
            String text = in.readUTF();
            String onEnter = in.readUTF();
            int background = in.readInt();
            boolean transparent = in.readBoolean();
            boolean bordered = in.readBoolean();
            int border = in.readInt();
            int foreground = in.readInt();
            int focus = in.readInt();
            int selection = in.readInt();
            int idx = in.readShort();
            String firstImagePath = in.readUTF();
            String secondImagePath = in.readUTF();
            int firstImageMode = in.readShort();
            int secondImageMode = in.readShort();
            int labelHAlign = in.readByte();
            int labelVAlign = in.readByte();
            int imageHAlign = in.readByte();
            int imageVAlign = in.readByte();
            boolean tiled = in.readBoolean();
            boolean locked = in.readBoolean();
            int step = in.readByte();
            //Class
            if (cls.equals("Label") || cls.equals("L")) {
               item = new ScrollLabel(title, x, y, width, height);
            } else if (cls.equals("Button") || cls.equals("B")) {
               item = new ButtonItem(title, x, y, width, height);
               ((ButtonItem)item).app =
                  app;
            } else if (cls.equals("ComboBox") || cls.equals("C")) {
               item = new OptionSelector(forma, title, x, y, width, height);
               ((OptionSelector)item).game = app;
            } else if (cls.equals("TextField") || cls.equals("E")) {
               item = new EditField(title, text, x, y, width, height);
               ((EditField)item).app = app;
            } else if (cls.equals("TextBox") || cls.equals("T")) {
               item = new ItemList(title, text, x, y, width, height);
               ((ItemList)item).app = app;
            } else if (cls.equals("HelpBox") || cls.equals("H")) {
               item = new ScrollList(title, text, x, y, width, height);
            } else if (cls.equals("Grid") || cls.equals("G")) {
               item = new GridPanel(title, x, y, width, height, 3, 3, 0);
               ((GridPanel)item).app = app;
            } else if (cls.equals("Progress") || cls.equals("P")) {
               item = new ProgressItem(title, x, y, width, height);
            } else if (cls.equals("Form") || cls.equals("F")) {
               if (layoutMode == 0) {
                  rootItem = new ItemPanel(title, x, y, width, height);
                  forma =(ItemPanel)rootItem;
               } else {
                  ((MenuList)rootItem).addItem(title);
                  forma = ((MenuList)rootItem).getCurrent();
               }
               forma.app = app;
               forma.values[0] = x;
               forma.values[1] = y;
               forma.values[2] = width;
               forma.values[3] = height;
               item = forma;
            }
            //Property
            item.setCommand(onEnter);
            item.setBackColor(background);
            item.setTransparent(transparent);
            item.bordered = bordered;
            item.setBorderColor(border);
            item.setTextColor(foreground);
            item.setHighlightColor(focus);
            item.setSelectedColor(selection);
            if (!cls.equals("Form") && !cls.equals("F")) {
               forma.addItem(item);
            }
            item.setIndex(idx);
            item.setFirstImage(findImage(firstImagePath));
            item.setSecondImage(findImage(secondImagePath));
            item.setFirstImageMode(firstImageMode);
            item.setSecondImageMode(secondImageMode);
            item.setTextHAlign(labelHAlign);
            item.setTextVAlign(labelVAlign);
            item.setImageAlign(imageHAlign);
            item.setImageVAlign(imageVAlign);
            item.tiled = tiled;
            item.locked = locked;
            item.setStep(step);
            item.setText(text);
         }//while
         // Selects the first page once all records are read, since each addItem made the newest
         // page current.
         if (layoutMode == 1) {
            rootItem.props[12] = 0;
            rootItem.updateSelection();
         }
      }
      catch (EOFException end) {
         if (layoutMode == 1) {
            rootItem.props[12] = 0;
            rootItem.updateSelection();
         }
         return rootItem;
      }
      catch (Exception E) {
         E.printStackTrace();
         return null;
      }
      return rootItem;
   }
}
