/*
 * Turns each line break into <br/>.
 */
package com.module.common.bean;

/**
 * 文本转成Html.fromHtml可显示的格式, 保留换行
 */
public class HtmlFormatUtil {

	public static String getHtmlFormatedString(String text) {
		// CRLF is folded to LF first, so no stray \r is left in front of a <br/>.
		return text.replace("\r\n", "\n").replace("\n", "<br/>");
	}
}
