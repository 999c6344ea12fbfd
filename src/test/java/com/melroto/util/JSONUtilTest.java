/*
 * Checks that JSONUtil maps keys onto bean properties, including a nested parent blog and a blog
 * list, and how it handles absent or empty input.
 */
package com.melroto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melroto.model.MicroBlog;
import com.melroto.model.MyWeiBoListInfo;

import org.junit.Test;

public class JSONUtilTest {

	@Test
	public void keysAreThePropertyNamesWithNestedBeansAndLists() throws Exception {
		MyWeiBoListInfo info = JSONUtil.getMyWeiboListByJson("{\"fansCount\":\"3\",\"blogList\":"
				+ "[{\"blogId\":\"7\",\"parentId\":\"5\",\"parent\":{\"name\":\"bob\"}},{\"blogId\":\"8\"}]}");
		assertEquals("3", info.getFansCount());
		MicroBlog forward = info.getBlogList().get(0), own = info.getBlogList().get(1);
		assertEquals("bob", forward.getParent().getName());
		// An absent title reads as an empty string, whereas an absent parent stays null.
		assertEquals("", own.getTitle());
		assertNull(own.getParent());
		assertTrue(JSONUtil.getPointListByJson("[null]").isEmpty());
		assertNull(JSONUtil.getBlogSite(""));
	}
}
