/*
 * Decodes raw device records into SportData entries and provides byte helpers for hex-formatted
 * dates and times and for unsigned multi-byte values. ResolveValue walks the records in order and
 * stops at the first whose second byte is 0xff. It sorts the remaining records into sleep or
 * activity entries, reading their fields with getDate, getLowValue and getHighValue.
 */
package com.jalribex.shouhuan.utils;

import com.jalribex.shouhuan.entity.SportData;

import java.util.ArrayList;

public class ResolveData {

    public static ArrayList<SportData> ResolveValue(ArrayList<byte[]> datas, String address) {
        ArrayList<SportData> sportDatas = new ArrayList<SportData>();
        for (int i = 0; i < datas.size(); i++) {
            SportData data = new SportData();
            byte[] value = datas.get(i);
            data.setAddress(address);
            // A 0xff in byte 1 ends the list, and neither that record nor any after it is added.
            // Records whose byte 1 is neither 0xff nor 0xf0 are still added, carrying only the
            // address.
            if (value[1] == (byte) 0xff) {
                break;
            }
            if (value[1] == (byte) 0xf0) {
                // Sleep record: bytes 7 to 14 are summed as unsigned values. A sum under 60
                // records 15 as deep sleep, otherwise 15 as light sleep. Reading up to index 14
                // needs at least 15 bytes.
                if (value[6] == (byte) 0xff) {//睡眠数据

                    data.setTime_bucket(DateUtil.timeBucket(value[5]));
                    data.setDate(ResolveData.getDate(value[2], value[3], value[4]));
                    int sleep = 0;
                    for (int j = 7; j < 15; j++) {
                        sleep += getLowValue(value[j]);
                    }
                    data.setSleepQuilty(sleep);
                    int sleepUnit = sleep / 8;
                    if (sleep < 60) {
                        data.setDeepSleep(15);
                    } else {
                        data.setLightSleep(15);
                    }
                    data.setType(0);
                } else {//运动数据
                    // Two-byte fields store the low byte first; for example, byte 7 = 0x10 and
                    // byte 8 = 0x02 give 2*256 + 16 = 528.
                    int calorie = ResolveData.getHighValue(value[8]) + ResolveData.getLowValue(value[7]);
                    int total = getHighValue(value[10]) + ResolveData.getLowValue(value[9]);
                    int distance = getHighValue(value[12]) + getLowValue(value[11]);
                    data.setSteps(total);
                    data.setDistance(distance);
                    data.setCalorie(calorie);
                    data.setDate(ResolveData.getDate(value[2], value[3], value[4]));
                    // Type 2 marks an activity record with zero steps and type 1 one with steps;
                    // sleep records use type 0.
                    if (total == 0) {
                        data.setType(2);
                    } else {
                        data.setType(1);
                    }
                    data.setTime_bucket(DateUtil.timeBucket(value[5]));
                }
            }
            sportDatas.add(data);
        }
        return sportDatas;
    }

    /**
     * Subtracts '0' (48) from each character and accumulates in base 10, so "123" gives 123.
     * Characters that are not digits add values outside 0 to 9.
     */
    private static long BCDtoInt(String str) {
        int len = str.length();
        long sum = 0;
        for (int i = 0; i < len; i++) {
            int codePoint = str.codePointAt(i) - 48;
            sum = sum * 10 + codePoint;
        }
        return sum;
    }

    /**
     * Bit i of b goes to array[i], least significant first; for example, 0x05 gives
     * 1,0,1,0,0,0,0,0. Each bit is read before sign extension can reach it, since there are only
     * eight shifts.
     */
    public static byte[] getByteArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i <= 7; i++) {
            array[i] = (byte) (b & 0x01);
            b = (byte) (b >> 0x01);
        }
        return array;
    }

    /**
     * intValue sign-extends, so bytes 0x80 and above give eight hex digits such as "ffffff9a".
     * Only single-digit results get zero-padded, for example 0x05 becomes "05".
     */
    public static String ByteToHexString(byte b) {
        Byte wrap = Byte.valueOf(b);
        int i = wrap.intValue();
        String hex = Integer.toHexString(i);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Each byte is printed in hex, so a BCD-coded byte such as 0x12 prints as its decimal digits
     * "12".
     */
    public static String getDate(byte year, byte month, byte day) {
        return ByteToHexString(year) + "-" + ByteToHexString(month) + "-" + ByteToHexString(day);
    }

    public static String getTimebucket(byte hour, byte min, byte secend) {
        return ByteToHexString(hour) + "-" + ByteToHexString(min) + "-" + ByteToHexString(secend);
    }

    public static String getHeartTime(byte hour, byte min, byte secend) {
        return ByteToHexString(hour) + ":" + ByteToHexString(min) + ":" + ByteToHexString(secend);
    }

    /**
     * Masks the byte to its unsigned range, 0 to 255.
     */
    public static int getLowValue(byte b) {
        return b & 0xff;
    }

    /**
     * Weights the byte by 256 as the high half of a 16-bit value; for example, 0x02 gives 512.
     */
    public static int getHighValue(byte b) {
        return (b & 0xff) * 256;
    }

    /**
     * Weights the byte by 65536 as the third byte of a wider value.
     */
    public static int getValue(byte b) {
        return (b & 0xff) * 256 * 256;
    }


}
