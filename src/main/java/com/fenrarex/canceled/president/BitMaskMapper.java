/*
 * Translates an integer code into a mask with exactly one bit set, or 0 when the code is not
 * mapped, so several results can be OR-ed into one int and tested individually. Each of the 32
 * bits is reached by one of codes 7 to 17, 19 to 22, 29 to 43, 66 and 76. Codes 144 to 153 repeat
 * bits 4 to 13.
 */
package com.fenrarex.canceled.president;

import com.fenrarex.canceled.input.ValueMapper;

public class BitMaskMapper implements ValueMapper {

    @Override
    public int map(int code) {
        // Codes 66 and 76 fill bits 16 and 15, which sit between the 7 to 17 run (bits 4 to 14)
        // and the 29 to 43 run (bits 17 to 31).
        if (code == 66) {
            return 65536;
        } else if (code == 76) {
            return 32768;
        } else {
            // Within each run the bit index grows by one per code: code 7 starts at bit 4, so code
            // 9 gives 64, which is bit 6. Codes 18 and 23 to 28 fall through to the inner switch
            // and return 0.
            switch (code) {
                case 7:
                    return 16;
                case 8:
                    return 32;
                case 9:
                    return 64;
                case 10:
                    return 128;
                case 11:
                    return 256;
                case 12:
                    return 512;
                case 13:
                    return 1024;
                case 14:
                    return 2048;
                case 15:
                    return 4096;
                case 16:
                    return 8192;
                case 17:
                    return 16384;
                case 19:
                    return 1;
                case 20:
                    return 2;
                case 21:
                    return 4;
                case 22:
                    return 8;
                case 29:
                    return 131072;
                case 30:
                    return 262144;
                case 31:
                    return 524288;
                case 32:
                    return 1048576;
                case 33:
                    return 2097152;
                case 34:
                    return 4194304;
                case 35:
                    return 8388608;
                case 36:
                    return 16777216;
                case 37:
                    return 33554432;
                case 38:
                    return 67108864;
                case 39:
                    return 134217728;
                case 40:
                    return 268435456;
                case 41:
                    return 536870912;
                case 42:
                    return 1073741824;
                case 43:
                    // Code 43 takes bit 31, the sign bit, so this mask is negative as an int.
                    return Integer.MIN_VALUE;
                default:
                    // Codes 144 to 153 return the same masks as 7 to 16; for example, 145 and 8
                    // both give 32, so once the results are combined the two codes cannot be told
                    // apart.
                    switch (code) {
                        case 144:
                            return 16;
                        case 145:
                            return 32;
                        case 146:
                            return 64;
                        case 147:
                            return 128;
                        case 148:
                            return 256;
                        case 149:
                            return 512;
                        case 150:
                            return 1024;
                        case 151:
                            return 2048;
                        case 152:
                            return 4096;
                        case 153:
                            return 8192;
                        default:
                            // Every other code, including negative ones, maps to no bit.
                            return 0;
                    }
            }
        }
    }
}
