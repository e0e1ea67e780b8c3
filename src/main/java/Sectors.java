/**
 * Maps directions to sector indices and back: 0..3 are the cardinal directions, 4..7 the diagonals
 * and 8..15 the sixteenths between them. angleToSector splits the circle into 4, 8 or 16 sectors
 * by mode, and sectorFromVector does the same for a vector through Geometry.angle. flipIndex
 * returns the opposite index, isInSector tests which way an 8-way index leans, and quantizeSlot
 * reduces an index to a coarser mode.
 */
public final class Sectors {
    /**
     * Index i holds the centre angle of sector i: 0 is 180, 1 is 0, 2 is 90 and 3 is 270. The
     * 16-way entries are rounded, such as 23 for index 9.
     */
    public static final short[] sectorAngles = {
        180, 0, 90, 270, 135, 45, 225, 315,
        158, 23, 113, 293, 203, 338, 68, 248
    };

    public static final byte sectorFromVector(int dx, int dy, int mode) {
        int angle = Geometry.angle(dx, dy);
        return angleToSector(angle, mode);
    }

    public static final short angleOf(int sectorIndex) {
        return sectorAngles[sectorIndex];
    }

    /**
     * Each pair lies 180 degrees apart in sectorAngles, for example 4 (135) and 7 (315); any index
     * outside 0..15 gives -1.
     */
    public static final byte flipIndex(int sectorIndex) {
        switch (sectorIndex) {
            case 0: return 1;
            case 1: return 0;
            case 2: return 3;
            case 3: return 2;
            case 4: return 7;
            case 5: return 6;
            case 6: return 5;
            case 7: return 4;
            case 8: return 13;
            case 9: return 12;
            case 10: return 11;
            case 11: return 10;
            case 12: return 9;
            case 13: return 8;
            case 14: return 15;
            case 15: return 14;
            default: return -1;
        }
    }

    public static final byte angleToSector(int angle, int mode) {
        switch (mode) {
            case 0: // 4-way cardinal
            {
                // Each range excludes its lower limit and includes its upper one. Angles that
                // match no range fall through to sector 1: here that is 45 or less, or above 315.
                // Example: in mode 2, 340 lies in (326, 349] and gives 13, but in mode 1 it is
                // above 338 and gives 1.
                if (225 < angle && angle <= 315) return 3;
                else if (135 < angle && angle <= 225) return 0;
                else if (45 < angle && angle <= 135) return 2;
                else return 1;
            }
            case 1: // 8-way
            {
                if (293 < angle && angle <= 338) return 7;
                else if (248 < angle && angle <= 293) return 3;
                else if (203 < angle && angle <= 248) return 6;
                else if (158 < angle && angle <= 203) return 0;
                else if (113 < angle && angle <= 158) return 4;
                else if (68 < angle && angle <= 113) return 2;
                else if (23 < angle && angle <= 68) return 5;
                else return 1;
            }
            case 2: // 16-way
            {
                if (326 < angle && angle <= 349) return 13;
                else if (304 < angle && angle <= 326) return 7;
                else if (281 < angle && angle <= 304) return 11;
                else if (259 < angle && angle <= 281) return 3;
                else if (236 < angle && angle <= 259) return 15;
                else if (214 < angle && angle <= 236) return 6;
                else if (191 < angle && angle <= 214) return 12;
                else if (169 < angle && angle <= 191) return 0;
                else if (146 < angle && angle <= 169) return 8;
                else if (124 < angle && angle <= 146) return 4;
                else if (101 < angle && angle <= 124) return 10;
                else if (79 < angle && angle <= 101) return 2;
                else if (56 < angle && angle <= 79) return 14;
                else if (34 < angle && angle <= 56) return 5;
                else if (11 < angle && angle <= 34) return 9;
                else return 1;
            }
            default:
                return -1;
        }
    }

    public static final boolean isInSector(short angle, byte dir) {
        switch (dir) {
            // angle is compared with sector indices, not degrees. dir 0 matches 0, 4 and 6 (180,
            // 135, 225), the indices that have a leftward part, and indices 8..15 never match.
            case 0: return (angle == 0 || angle == 4 || angle == 6);
            case 1: return (angle == 1 || angle == 5 || angle == 7);
            case 2: return (angle == 2 || angle == 4 || angle == 5);
            case 3: return (angle == 3 || angle == 6 || angle == 7);
        }
        return false;
    }
    
    /**
     * Mode 0 folds the diagonals onto the horizontal, so 4 (135) becomes 0. Mode 1 maps only
     * 8..15, in the second switch, for example 12 (203) to 0, and keeps 4..7. Any other mode, or
     * an unknown slot, returns the slot unchanged.
     */
    public static final byte quantizeSlot(byte slot, byte mode) {
        switch (mode) {
            case 0: // 4-way
                switch (slot) {
                    case 0: case 4: case 6: case 8: case 12: return 0;
                    case 1: case 5: case 7: case 9: case 13: return 1;
                    case 2: case 10: case 14: return 2;
                    case 3: case 11: case 15: return 3;
                }
                break;
            case 1: // 8-way
                break;
            default: // 16-way and up: no change
                return slot;
        }
        switch (slot) {
            case 0: case 8: case 12: return 0;
            case 1: case 9: case 13: return 1;
            case 2: case 10: case 14: return 2;
            case 3: case 11: case 15: return 3;
        }
        return slot;
    }

    private Sectors() {}
}
