package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;

public class BAAddress {
	public static final int NUMBER = 0, ROAD = 1, COMMUE = 2, DISTRICT = 3,
			PROVINCE = 4;
	/**
	 * Static and shared by all callers. Each getAddress call overwrites every slot.
	 */
	public static String[] fields = new String[5];
	public int proviceID, districtID;

	public static void addNumber(int number, MainActivity main) {
		if (number != 0) {
			fields[NUMBER] = main.getResources().getString(R.string.address_number) + " "
							+ String.valueOf(number);
		} else {
			fields[NUMBER] = "";
		}
	}

	public static String getAddress(int number, String road, String commue,
			String district, String province, MainActivity main) {
		addNumber(number, main);
		fields[ROAD] = road;
		fields[COMMUE] = commue;
		fields[DISTRICT] = district;
		fields[PROVINCE] = province;
		StringBuffer buffer = new StringBuffer();
		String[] all = new String[] { fields[0], fields[1], fields[2],
				fields[3], fields[4] };
		String[] roadDCP = new String[] { fields[1], fields[2], fields[3],
				fields[4] };
		String[] dCP = new String[] { fields[2], fields[3], fields[4] };
		String numberPart = fields[NUMBER];
		String roadPart = fields[ROAD];
		// numberPart is never null, because addNumber always sets it. A number keeps all five parts.
		// Without a number, the road leads if it is non-empty; otherwise only commune, district
		// and province remain.
		if (!numberPart.isEmpty()) {
			appendAddress(buffer, all, all.length);
		} else if (numberPart.isEmpty() && roadPart != null && !roadPart.isEmpty()) {
			appendAddress(buffer, roadDCP, roadDCP.length);
		} else {
			appendAddress(buffer, dCP, dCP.length);
		}
		return buffer.toString();
	}

	private static void appendAddress(StringBuffer buffer, String[] field,
			int all) {
		// Separators go only between the parts that are actually written
		int count = 0;
		for (String f : field) {
			if (f != null && !f.isEmpty()) {
				count++;
			}
		}
		// Example: {"", "Le Loi", null, "D1", "HCM"} gives count 3, so the result is "Le Loi, D1,
		// HCM" with no trailing comma.
		int last = Math.min(all, count);
		int index = 0;
		for (int i = 0; i < field.length; i++) {
			String f = field[i];
			if (f != null && !f.isEmpty()) {
				buffer.append(f);
				if ((index + 1) != last) {
					buffer.append(",");
					buffer.append(" ");
				}
				index++;
			}
		}
	}
}
