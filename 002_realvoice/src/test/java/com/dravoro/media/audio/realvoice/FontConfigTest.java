/*
 * Checks FontConfig's static text rules and its per-instance font handling. judgeLanguage runs
 * over a grid of characters against six default languages, and ChinesePinYinStringProcess turns
 * dotted pinyin into VTML phoneme tags. Instances resize style font sizes in a page, swap which
 * DisHide paragraph is shown, and cycle and save the font size. Each instance test passes a
 * different name, and the cycle test shows that a size saved under one name reaches a new instance
 * built with that name.
 */
package com.dravoro.media.audio.realvoice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// job 16: FontConfig's rules
@RunWith(RobolectricTestRunner.class)
public class FontConfigTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void judgesLanguageByDefaultAndCharacterClass() {
		// Every character row is judged against these six defaults, and row[1] lists the expected
		// result for each default in this same order, joined by single spaces.
		String[] defaults = { "en", "zh", "gd", "ja", "ko", "fr" };
		String[][] rows = {
			// English, other letters, and English after a skipped braille mark follow the default
			{ "a", "en zh gd ja ko en" }, { "я", "en zh gd ja ko en" }, { "⠪a", "en zh gd ja ko en" },
			// Chinese, self-made and Hong Kong characters are Chinese unless the default is gd, ja or ko
			{ "中", "zh zh gd ja ko zh" }, { "\uA000", "zh zh gd ja ko zh" }, { "\uE000", "zh zh gd ja ko zh" },
			{ "か", "ja ja ja ja ja ja" }, { "한", "ko ko ko ko ko ko" },
			{ "⠁", "biaozhu biaozhu biaozhu biaozhu biaozhu biaozhu" }, { " ", "     " },
		};
		for (String[] row : rows) {
			String[] got = new String[defaults.length];
			for (int i = 0; i < defaults.length; i++) {
				got[i] = FontConfig.judgeLanguage(row[0], defaults[i]);
			}
			// row[0] is the assertion message, so a failure names the character that was
			// misjudged.
			assertEquals(row[0], row[1], String.join(" ", got));
		}
	}

	@Test
	public void turnsPinyinIntoVtml() {
		// Each dot closes one syllable with its tone digit: R5 becomes er5 and m1 becomes mu1, and
		// the trailing "tail" has no closing dot and yields no tag.
		assertEquals(vtml("er5") + vtml("mu1") + "\ufffd\ufffd" + vtml("mu2") + vtml("ni3"),
				FontConfig.ChinesePinYinStringProcess("R5.m1.,m2.ni3.tail"));
	}

	private static String vtml(String syllable) {
		return "<vtml_phoneme alphabet=\"x-pinyin\" ph=\"" + syllable + "\"> </vtml_phoneme>";
	}

	@Test
	public void resizesStyleFontsAndKeepsTheFirstSizes() {
		FontConfig config = new FontConfig(app, "resize");
		StringBuffer page = new StringBuffer(".a{font-size:14px}.b{font-size: 9px}.ImgCtrlSizeByCSS{height:30px}"
				+ "</STYLE><p style=\"font-size:12px\">");
		ArrayList<Integer> fonts = new ArrayList<Integer>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		// The first pass lifts every font-size in the style block, and the ImgCtrlSizeByCSS
		// height, to the current 20px, and records the original sizes in page order. The inline
		// style after </STYLE> stays at 12px.
		config.resizeForTextFont(page, fonts, images);
		assertEquals(".a{font-size:20px}.b{font-size:20px}.ImgCtrlSizeByCSS{height:20px}"
				+ "</STYLE><p style=\"font-size:12px\">", page.toString());

		// After one changeFontSize the size is 24, so the second pass rewrites the already-resized
		// values to 24. The lists still hold only the first sizes 14, 9 and 30, so a second pass
		// does not append to them.
		config.changeFontSize();
		config.resizeForTextFont(page, fonts, images);
		assertEquals(".a{font-size:24px}.b{font-size:24px}.ImgCtrlSizeByCSS{height:24px}"
				+ "</STYLE><p style=\"font-size:12px\">", page.toString());
		assertEquals(Arrays.asList(14, 9), fonts);
		assertEquals(Arrays.asList(30), images);
	}

	@Test
	public void displaysKkInsteadOfJj() {
		FontConfig config = new FontConfig(app, "kk");
		StringBuffer page = new StringBuffer("<p id=\"DisHide_1\" type=\"jj\">JJ</p>"
				+ "<p id=\"DisHide_2\" style=\"display:none;\" type=\"kk\">KK</p>");
		// displayKK inserts a display:none style into the jj paragraph and removes it from the kk
		// paragraph, leaving a doubled space inside each tag.
		config.displayKK(page);
		assertEquals("<p id=\"DisHide_1\"  style=\"display:none;\" type=\"jj\">JJ</p>"
				+ "<p id=\"DisHide_2\"  type=\"kk\">KK</p>", page.toString());

		// JJ's own style before its type: the page stays as it is
		String styled = "<p id=\"DisHide_1\" style=\"color:red\" type=\"jj\">JJ</p>"
				+ "<p id=\"DisHide_2\" style=\"display:none;\" type=\"kk\">KK</p>";
		page = new StringBuffer(styled);
		// Because the jj tag already has its own style attribute ahead of type, nothing in the
		// page is rewritten.
		config.displayKK(page);
		assertEquals(styled, page.toString());
	}

	@Test
	public void cyclesFontSizeAndLoadsTheSavedOne() {
		FontConfig config = new FontConfig(app, "cycle");
		float[] sizes = new float[4];
		// Each press adds 4 to the size until 32, after which the next press wraps back to 16: 24,
		// 28, 32, 16.
		for (int i = 0; i < sizes.length; i++) {
			config.changeFontSize();
			sizes[i] = config.getFontSize();
		}
		assertEquals("[24.0, 28.0, 32.0, 16.0]", Arrays.toString(sizes));
		// The size 16 is saved, the next press moves it away from 16, and loadFontSize brings the
		// saved 16 back.
		config.saveFontSize();
		config.changeFontSize();
		config.loadFontSize();
		assertEquals(16f, config.getFontSize(), 0f);
		assertEquals(16f, new FontConfig(app, "cycle").getFontSize(), 0f);
	}
}
