/*
 * Validates an 18-digit national ID number, first upgrading 15-digit input to 18 digits, and
 * derives the birth date and age from the characters at indexes 6–13. isValid checks the digits,
 * the weighted check character and the birth date, then caches the answer. getBirthDate parses
 * lazily and caches its result too.
 */
package com.weltatra.android.sdk.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IdCardValidator {

    // 最早的出生日期
    private final static Date minDate = new Date(-2209017600000L);
    // 存放校验位尾数的数组
    private final static char[] checkCodes = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    // 存放加权因子的数组
    private final static int[] checkWeights = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    // 身份证号码（15位已升级为18位）
    private String idNumber;
    // 缓存的校验结果
    private Boolean valid = null;
    private Date birthDate = null;

    // 将15位身份证升级为18位
    public IdCardValidator(String id) {
        if (id != null) {
            id = id.trim();
            // A 15-digit number gains "19" after its first six digits and a computed check
            // character at the end. Other lengths are kept as given and later fail isValid.
            if (15 == id.length()) {
                id = upgradeTo18Digits(id);
            }
        }
        this.idNumber = id;
    }

    private static char computeCheckChar(CharSequence id17) {
        int wiSum = 0;
        final int times = 17;
        for (int i = 0; i < times; i++) {
            // Each of the first 17 digits is multiplied by its weight. For example, a sum of 189
            // gives 189 % 11 = 2, which selects 'X'.
            wiSum += (id17.charAt(i) - '0') * checkWeights[i];
        }

        return checkCodes[wiSum % 11];
    }

    private static String upgradeTo18Digits(String id) {
        StringBuilder str = new StringBuilder(18);
        str.append(id.substring(0, 6));
        str.append("19");
        str.append(id.substring(6));
        char check = computeCheckChar(str);
        return str.append(check).toString();
    }

    private SimpleDateFormat getDateFormat() {
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe. It
        // parses leniently by default, which isValid compensates for.
        return new SimpleDateFormat("yyyyMMdd");
        //小写的mm表示的是分钟
    }

    public int getAge() {
        // One year less until this year's birthday (MMdd after the year) has come. Throws when
        // idNumber is null or shorter than 14 characters.
        String str = idNumber.substring(6, 10);
        int birthYear = Integer.parseInt(str);
        int age = Calendar.getInstance().get(Calendar.YEAR) - birthYear;
        return new SimpleDateFormat("MMdd").format(new Date()).compareTo(idNumber.substring(10, 14)) < 0 ? age - 1 : age;
    }

    public Date getBirthDate() {
        if (birthDate == null) {
            try {
                birthDate = getDateFormat().parse(getBirthDateString());
            } catch (Exception e) {
                throw new RuntimeException("身份证的出生日期无效");
            }
        }
        // Returns a copy so callers cannot change the cached date.
        return new Date(birthDate.getTime());
    }

    private String getBirthDateString() {
        return idNumber.substring(6, 14);
    }

    public boolean isValid() {
        if (valid == null) {
            boolean result = idNumber != null && 18 == idNumber.length();
            for (int i = 0; result && i < 17; i++) {
                char c = idNumber.charAt(i);
                result = result && c >= '0' && c <= '9';
            }

            if (result) {
                char checkChar = computeCheckChar(idNumber);
                // A lowercase 'x' check character fails here, since only 'X' matches.
                result = (checkChar == idNumber.charAt(17));
            }

            try {
                Date brhtDay = getBirthDate();
                result = result && brhtDay != null;
                result = result && brhtDay.before(new Date());
                result = result && brhtDay.after(minDate);

                String strBrht = getBirthDateString();
                SimpleDateFormat sdf = getDateFormat();
                strBrht = sdf.format(brhtDay);
                // Lenient parsing rolls an impossible day such as 30 in month 02 into the next
                // month. Reformatting then gives different digits, so such numbers are rejected.
                result = result && getBirthDateString().equals(strBrht);
            } catch (Exception e) {
                // Null, short or unparsable numbers end here and are cached as invalid.
                result = false;
            }

            valid = result;
        }
        return valid;
    }

}
