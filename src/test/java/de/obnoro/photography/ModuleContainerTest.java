/*
 * Drives the main window's ModuleContainer on the Swing event thread, reaching its private fields
 * through TestProgram.field. One program and one MainFrame are started for the whole class in
 * setUp and shut down in tearDown. Because of that, each test opens its own panels and closes them
 * again. A tab is closed by clicking the first JButton found inside that tab's tab component.
 */
package de.obnoro.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.jaf.client.module.ClientModuleDefinition;
import de.zalririo.jaf.client.module.ModuleController;
import de.obnoro.photography.frames.DockableFrame;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.modules.currencies.CurrenciesPanel;
import de.obnoro.photography.modules.salesearch.SaleSearchPanel;

import java.awt.Container;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's tabs: a panel opened from the menu closes with the x on its tab; the panels are entered and left
 * as the tabs and frames change.
 */
class ModuleContainerTest
{
	/**
	 * Static because setUp is a BeforeAll method; JUnit fills it once and it is handed to
	 * TestProgram.setUpAndStart.
	 */
	@TempDir
	static Path dir;

	/**
	 * Shared by all tests and set once in setUp.
	 */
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
		ModuleContainer container = (ModuleContainer) TestProgram.field(MainFrame.class, "moduleContainer").get(frame);
		// The count is taken before opening, so the test holds however many tabs the main window
		// already has.
		int nTabs = container.getTabCount();
		SaleSearchPanel panel = new SaleSearchPanel();
		TestProgram.onEventThread(() -> container.openDockablePanel(panel));
		assertEquals(nTabs + 1, container.getTabCount());

		// The new tab is taken to sit at index nTabs, after the tabs counted before. After the
		// click, the count must be back and the panel's index must be -1, meaning it is no longer
		// a tab.
		TestProgram.onEventThread(() -> TestProgram.find((Container) container.getTabComponentAt(nTabs), JButton.class).doClick());
		assertEquals(nTabs, container.getTabCount());
		assertEquals(-1, container.indexOfComponent(panel));
	}

	@Test
	void closingAnotherTabLeavesTheSelectedPanelActive() throws Exception
	{
		ModuleContainer container = (ModuleContainer) TestProgram.field(MainFrame.class, "moduleContainer").get(frame);
		SaleSearchPanel selected = new SaleSearchPanel();
		SaleSearchPanel other = new SaleSearchPanel();
		// The first panel is selected again after the second opens, so the close below hits a tab
		// that is not the selected one.
		TestProgram.onEventThread(() -> {
			container.openDockablePanel(selected);
			container.openDockablePanel(other);
			container.setSelectedComponent(selected);
		});
		TestProgram.onEventThread(() -> TestProgram.find((Container) container.getTabComponentAt(container.indexOfComponent(other)), JButton.class).doClick());
		assertEquals(-1, container.indexOfComponent(other));
		// Removing the unselected tab must leave the selected panel active.
		assertTrue(selected.isActive());
		// Closes the remaining tab, so the container ends with the tabs it had before this test.
		TestProgram.onEventThread(() -> TestProgram.find((Container) container.getTabComponentAt(container.indexOfComponent(selected)), JButton.class).doClick());
	}

	@Test
	@SuppressWarnings("unchecked")
	void singleInstancePanelOpenedAgainEntersThePanelOfItsFrame() throws Exception
	{
		ModuleContainer container = (ModuleContainer) TestProgram.field(MainFrame.class, "moduleContainer").get(frame);
		// as after its tab was dragged out of the main window
		((Map<Class<?>, Boolean>) TestProgram.field(ModuleContainer.class, "openAsFrameMap").get(container)).put(CurrenciesPanel.class, true);
		CurrenciesPanel inFrame = currenciesPanel();
		CurrenciesPanel again = currenciesPanel();
		boolean[] active = new boolean[2];
		TestProgram.onEventThread(() -> {
			container.openDockablePanel(inFrame);
			// The framed panel is left as if its frame lost focus, so opening it again has to
			// enter it once more.
			inFrame.leave(DockablePanel.LEAVE_FRAME_DEACTIVATED_EXTERN);
			// Opening a second instance of this one-at-a-time panel must enter the panel already
			// in the frame, not the new one.
			container.openDockablePanel(again);
			// The states are stored in the array inside the same event-thread run, because a
			// lambda cannot assign locals; they are asserted after the frame is gone.
			active[0] = inFrame.isActive();
			active[1] = again.isActive();
		});
		// Destroys the frame holding inFrame, found as its window ancestor, before the asserts, so
		// a failing assert leaves no frame open.
		TestProgram.onEventThread(() -> ((DockableFrame) SwingUtilities.getWindowAncestor(inFrame)).destroy(true));
		assertTrue(active[0]);
		assertFalse(active[1]);
	}

	/** A currencies panel as the menu's action makes it (one at a time). */
	private static CurrenciesPanel currenciesPanel() throws Exception
	{
		// init and then init2 are called in this order, with a definition that has a number set
		// and a controller with a null first argument.
		ClientModuleDefinition cmd = new ClientModuleDefinition();
		cmd.setNr(5);
		CurrenciesPanel panel = new CurrenciesPanel();
		panel.init(new ModuleController(null, cmd));
		panel.init2();
		return panel;
	}
}
