/*
 * Checks that an address string always yields four parts, province, city, district and street,
 * with empty strings for missing parts.
 */
package com.melroto.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LocationUtilTest {

	@Test
	public void addressAlwaysSplitsIntoProvinceCityDistrictStreet() {
		assertArrayEquals(new String[] { "广东省", "广州市", "天河区", "" },
				LocationUtil.getAddressInfoByString("广东省,广州市,天河区,"));
		assertArrayEquals(new String[] { "", "", "", "" }, LocationUtil.getAddressInfoByString(""));
	}
}
