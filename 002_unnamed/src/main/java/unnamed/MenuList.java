/*
 * Container that holds up to eight ItemPanel pages and shows only the selected one. props[13] is
 * the next free child slot, props[11] the next page number, and props[12] the current page number,
 * matched against each child's props[10]. In state 2, keys 256 and 1024 step the selection with
 * wraparound; other keys, and every key in states 0 and 1, go to the current page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuList extends Widget implements Listener {
   public MenuList(int x, int y, int width, int height) {
      size = 8;
      children = new Widget[size];
      values[0] = x;
      values[1] = y;
      values[2] = width;
      values[3] = height;
      setState(2);
   }
   /**
    * Fails with a console message once eight pages exist. Otherwise the new page gets the next
    * page number and becomes current, and updateSelection re-attaches it to this list.
    */
   public final boolean addItem(String id) {
      if (props[13] > size - 1) {
         System.out.println("Item index too big.");
         return false;
      }
      children[props[13]] = new ItemPanel(id, values[0], values[1]
                                         ,values[2], values[3]);
      children[props[13]].props[10] = props[11];
      children[props[13]].setText(id);
      props[12] = props[11];
      props[11]++;
      props[13]++;
      updateSelection();
      return true;
   }
   public final void setMode(int state) {
      setState(state);
      updateSelection();
   }
   public final void onInit() {
      ((ItemPanel)children[props[12]]).onInit();
   }
   public final ItemPanel getCurrent() {
      return (ItemPanel) children[props[12]];
   }
   /**
    * The page whose number equals props[12] takes this list's own state and is attached with this
    * list as owner; every other page is set to state 0, so only one stays active.
    */
   public final void updateSelection() {
      for (int i = 0; i < props[13]; i++) {
         if (children[i].props[10] == props[12]) {
            children[i].setState(props[WIDGET_PROP_FOCUS_STATE]);
            children[i].onAttach(this);
         } else {
            children[i].setState(0);
         }
      }
   }
   public final void onKey(int key) {
   switch (props[WIDGET_PROP_FOCUS_STATE]) {
   case 0:
      getCurrent().onKey(key);
      break;
   case 1:
      getCurrent().onKey(key);
      break;
   case 2:
      switch (key) {
      case 256:
         // previous item, wrapping around
         props[12]--;
         // Wrap uses props[11], the number of pages added: with three pages, moving back from 0
         // lands on 2, and moving forward from 2 returns to 0.
         if (props[12] < 0)
            props[12] = (byte) (props[11] - 1);
         updateSelection();
         break;
      case 1024:
         // next item, wrapping around
         props[12]++;
         if (props[12] > props[11] - 1)
            props[12] = 0;
         updateSelection();
         break;
      default:
         getCurrent().onKey(key);
         break;
      }
      break;
   }
}
   public final void paint(Graphics g, int originX, int originY) {
   if (props[13] > 0) {
      getCurrent().paint(g, originX, originY);
   }
}
}
