/*
 * Starts the program once in a temporary folder together with its main window. It then checks that
 * a panel opened in the window's tab container adds one tab, and that clicking the first button
 * inside that tab's header component removes the tab again. The fixture lives for the whole class,
 * so tab counts are compared with whatever tabs init() already opened.
 */
package de.obnoro.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obnoro.photography.modules.salesearch.SaleSearchPanel;

import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's tabs: a panel opened from the menu closes with the x on its tab.
 */
class ModuleContainerTest
{
	@TempDir
	static Path dir;

	private static MainFrame frame;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProgram.setUpAndStart(dir);
		frame = TestProgram.openMainFrame();
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void closeButtonRemovesTheTab() throws Exception
	{
		// The container comes from a private field by reflection. The new tab is expected at index
		// nTabs, after the existing ones.
		ModuleContainer container = (ModuleContainer) TestProgram.field(MainFrame.class, "moduleContainer").get(frame);
		int nTabs = container.getTabCount();
		SaleSearchPanel panel = new SaleSearchPanel();
		TestProgram.onEventThread(() -> container.openDockablePanel(panel));
		assertEquals(nTabs + 1, container.getTabCount());

		// The click runs on the event thread through onEventThread, which also answers any message
		// box the click opens.
		TestProgram.onEventThread(() -> TestProgram.find((Container) container.getTabComponentAt(nTabs), JButton.class).doClick());
		assertEquals(nTabs, container.getTabCount());
		assertEquals(-1, container.indexOfComponent(panel));
	}
}
