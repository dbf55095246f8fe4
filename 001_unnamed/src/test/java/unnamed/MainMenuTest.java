/*
 * Drives the title menu with keys, checks that Exit stops the game and takes its canvas off the
 * display, and reads a pairs file whose last line has no line break.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends GameTest
{
	@Test
	public void menuMovesAndExitCloses() throws Exception
	{
		start();
		assertSame(game, current());
		Squad menu = (Squad) game.root;
		assertEquals("main", menu.texts[1]);
		assertEquals("new", menu.children[menu.findIndex(menu.byteAttrs[12])].texts[2]);
		assertEquals(1, menu.children[menu.findIndex(0)].byteAttrs[9]);
		key(DOWN);
		assertEquals(1, menu.byteAttrs[12]);
		assertEquals(1, menu.children[menu.findIndex(1)].byteAttrs[9]);
		assertEquals(0, menu.children[menu.findIndex(0)].byteAttrs[9]);
		// Two UPs from the second entry pass the first and wrap to the last one, exit.
		key(UP);
		key(UP);
		assertEquals("exit", menu.children[menu.findIndex(menu.byteAttrs[12])].texts[2]);
		key(FIRE);
		assertFalse(game.running);
		assertNotSame(game, current());
	}

	@Test
	public void aPairsFileWhoseLastLineHasNoLineBreakKeepsIt() throws Exception
	{
		String[] pairs = GameUtils.loadPairs("/Bin/pairs.txt");
		// Two key/value lines come back flat as four strings, the second pair at indexes 2 and 3.
		assertEquals(4, pairs.length);
		assertEquals("b", pairs[2]);
		assertEquals("2", pairs[3]);
	}
}
