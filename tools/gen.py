#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources/bin from the tables below:
gameData.bin, qtr.bin, kay.bin (layouts fixed by their readers), sprites.bin and map0.bin (our own
formats, read by Sprites.load and MapData.load) and the placeholder PNGs (flat colours).
Run from the project root: python3 tools/gen.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')


def b(v): return struct.pack('>b', v)
def s(v): return struct.pack('>h', v)
def i4(v): return struct.pack('>i', v)
def utf(t):
    e = t.encode('utf-8')
    return struct.pack('>H', len(e)) + e
def shorts(l): return b''.join(s(x) for x in l)
def shorts_b(l): return b(len(l)) + shorts(l)          # byte count, then shorts
def pairs_b(l): return b(len(l) // 2) + shorts(l)      # byte pair count, then 2n shorts
def shorts_s(l): return s(len(l)) + shorts(l)          # short count, then shorts
def pairs_s(l): return s(len(l) // 2) + shorts(l)


def png(w, h, rows, palette):
    """An 8-bit indexed PNG; palette index 0 is transparent."""
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(r) for r in rows)
    plte = b''.join(bytes(c) for c in palette)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', plte) + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def flat(w, h, rgb):
    return png(w, h, [[1] * w for _ in range(h)], [(0, 0, 0), rgb])


# ---------------------------------------------------------------- gameData.bin
# Equipment (type 0): name, description, itemData[9] ([3] slot, [8] Palette colour), bonuses[12]
# (via Item.statIndices: [1] attack, [2] defence, [5] max hp, [7] max mp).
EQUIPMENT = [
    ('铁剑', '普通的剑', [0, 10, 0, 0, 0, 0, 0, 0, 0], [0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]),
    ('皮甲', '轻便的护甲', [0, 5, 0, 1, 0, 0, 0, 0, 1], [0, 0, 5, 0, 0, 50, 0, 0, 0, 0, 0, 0]),
    ('勇者之剑', '任务奖励', [0, 25, 0, 0, 0, 0, 0, 0, 3], [0, 25, 0, 2, 0, 0, 0, 10, 0, 0, 0, 0]),
]
# Consumables (type 1): npcData[8] ([1] quest of a quest fish, [3] 1 = quest fish, [6] > 0 usable),
# effects[12] via Item.statIndices ([4] hp, [6] mp).
CONSUMABLES = {
    0: ('小鱼', '恢复20生命', [0, 0, 0, 0, 0, 0, 1, 0], [0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0]),
    1: ('药水', '恢复50生命', [0, 0, 0, 0, 0, 0, 1, 0], [0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0]),
    2: ('魔法药', '恢复30精力', [0, 0, 0, 0, 0, 0, 1, 0], [0, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0]),
    6: ('鲤鱼', '恢复40生命', [0, 0, 0, 0, 0, 0, 1, 0], [0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0]),
    14: ('回城卷轴', '回到城镇', [0, 0, 0, 0, 0, 0, 0, 0], [0] * 12),
    23: ('金鱼', '稀有的鱼', [0, 0, 0, 0, 0, 0, 1, 0], [0, 0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0]),
    24: ('银鱼', '稀有的鱼', [0, 0, 0, 0, 0, 0, 1, 0], [0, 0, 0, 0, 60, 0, 0, 0, 0, 0, 0, 0]),
    25: ('鲑鱼', '稀有的鱼', [0, 0, 0, 0, 0, 0, 1, 0], [0, 0, 0, 0, 60, 0, 30, 0, 0, 0, 0, 0]),
    26: ('伙伴芯片', '强化伙伴', [0, 0, 0, 0, 0, 0, 0, 0], [0] * 12),
    29: ('任务鱼', '任务需要的鱼', [0, 1, 0, 1, 0, 0, 1, 0], [0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0]),
}
# Type-2 items: questData[12] ([2] next row or -1, [11] limit), questTargets[12].
QUEST_ITEMS = [('零件', '可以升级', [0, 0, 1, 0, 0, 0, 5, 0, 10, 9, 0, 3], [0] * 12),
               ('高级零件', '升级后的零件', [0, 0, -1, 0, 0, 0, 9, 0, 20, 9, 0, 3], [0] * 12)]


def game_data():
    o = b(0) + i4(0)                                          # header: one ignored int
    o += b(0) + b(1) + utf('技能') + b(1) + utf('说明') + b(1) + utf('分类')
    o += b(1) + utf('村庄') + shorts([0, 0, 640, 480])
    o += b(len(QUEST_ITEMS))
    for name, desc, data, targets in QUEST_ITEMS:
        o += utf(name) + utf(desc) + utf('') + shorts(data) + shorts_b([]) + shorts_b(targets) + pairs_b([])
    o += b(len(EQUIPMENT))
    for name, desc, data, bonuses in EQUIPMENT:
        o += utf(name) + utf(desc) + utf('') + shorts(data) + shorts_b([]) + shorts_b(bonuses)
    o += b(30)
    for n in range(30):
        name, desc, data, effects = CONSUMABLES.get(n, ('杂物%d' % n, '没有用处', [0] * 8, [0] * 12))
        o += utf(name) + utf(desc) + utf('') + shorts(data) + shorts_b(effects) + pairs_b([])
    o += b(1) + utf('村庄') + shorts_s([0, 0, 640, 480]) + pairs_s([])
    # Monster 0 (XEnemy template row): [0] step, [1] attack, [2] defence, [4] hp, [11] exp; one
    # drop row (kind, value, count, chance %): gold 20 at 60 %.
    o += b(1) + utf('机械兵') + utf('') + shorts([3, 14, 2, 0, 60, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0])
    o += s(1) + shorts([2, 20, 0, 60]) + shorts([0] * 5) + pairs_s([]) + shorts_b([])
    o += b(1) + utf('商店') + utf('') + shorts([0, 0]) + shorts_s([0]) + shorts_s([0, 1]) + shorts_s([1, 2])
    # Skill tree 0 (Enemy, ShooterEnemy, PuzzleStage rows): [0] step, [1] attack, [2] defence,
    # [4] hp, [11] exp. Its name is the one the kill banner shows, so it is monster 0's.
    o += b(1) + utf('机械兵') + utf('') + shorts([0] * 16) + shorts_b([]) + shorts_b([0, 12, 2, 0, 90, 0, 0, 0, 0, 0, 0, 15])
    return o


# ---------------------------------------------------------------- qtr.bin
# Variables: 60 = 0 lets the game save, 62 = 1 lets the puzzle spawn, 7 = 1 switches the
# companion on. Quest 1 asks for 3 kills of monster row 0; it rewards attack +5 (attribute code
# 8), drops up to 2 potions (consumable 1) and gives the sword of row 2.
def qtr():
    o = s(3) + b(60) + b(0) + b(62) + b(1) + b(7) + b(1)
    quests = [(0, 0, '序章', '与村长交谈', '村长', '好', None),
              (0, 1, '清除威胁', '消灭3个机械兵', '机械兵', '谢谢', (0, 3, 8, 5, 1, 2, 2, 0))]
    o += s(len(quests))
    for flags, active, name, desc, target, reply, c in quests:
        o += b(flags) + b(active) + utf(name) + utf(desc) + utf(target) + utf(reply) + b(0) + b(0)
        if c is None:
            o += b(0) * 4
        else:
            o += b(1) + s(c[0]) + b(0) + s(c[1]) + b(1) + s(c[2]) + b(0) + s(c[3])
            o += b(1) + s(c[4]) + s(c[5]) + b(1) + s(c[6]) + s(c[7])
    return o


# ---------------------------------------------------------------- kay.bin
# Script 0 of map 0: right for 12 frames, then down for 6 (key id, type, repeats, uses); type 2
# presses the key again every frame, which walks the player a step each time.
def kay():
    block = s(1) + s(2) + b''.join(i4(x) for x in [6, 2, 12, 0, 8, 2, 6, 0])
    return s(1) + i4(0) + i4(len(block)) + block


# ---------------------------------------------------------------- sprites.bin
# One sheet of flat modules, two per sprite (plain, and light for hit frames), in two palettes;
# sheet 1 shares sheet 0's modules (copyFrom) and shows them in palette 1.
# sprite: (module w, h, colour, body half-size, attack half-size, actions)
SPRITES = [
    (14, 14, (70, 130, 255), 7, 22, 63),    # 0 player
    (14, 14, (220, 40, 40), 7, 22, 63),     # 1 XEnemy
    (18, 18, (240, 140, 20), 9, 26, 63),    # 2 Enemy
    (16, 16, (150, 60, 200), 8, 22, 63),    # 3 ShooterEnemy
    (24, 24, (130, 0, 30), 12, 30, 63),     # 4 PuzzleStage
    (14, 14, (40, 200, 80), 7, 0, 63),      # 5 QuestGiver
    (8, 8, (255, 220, 0), 6, 0, 10),        # 6 DroppedItem
    (12, 12, (0, 220, 220), 6, 22, 63),     # 7 FollowerUnit
    (16, 24, (160, 160, 170), 12, 0, 63),   # 8 Tower
    (16, 16, (120, 80, 40), 8, 48, 63),     # 9 Turret
    (16, 16, (200, 160, 100), 7, 0, 63),    # 10 DraggableUnit (box)
    (16, 16, (250, 250, 180), 7, 0, 63),    # 11 Mover (target pad)
    (32, 32, (30, 90, 200), 16, 0, 63),     # 12 FishingSpot
    (1, 1, (0, 0, 0), 24, 0, 63),           # 13 areas (drawn as nothing)
    (14, 14, (255, 120, 200), 7, 0, 63),    # 14 PatrolEnemy
    (16, 16, (240, 240, 240), 8, 0, 63),    # 15 PuzzleStage2 slot
    (16, 16, (255, 200, 60), 8, 0, 63),     # 16 SaveGameTrigger
    (16, 16, (90, 90, 100), 8, 0, 63),      # 17 Sentinel
    (8, 8, (255, 255, 0), 4, 0, 20),        # 18 Marker
]
PALETTE_OF = {19: 1}          # sprite 19: sprite 1's modules from sheet 1, palette 1


def sprites():
    n = len(SPRITES)
    cols0 = [(0, 0, 0)] + [c for (_, _, c, _, _, _) in SPRITES] + [tuple(min(255, x + 45) for x in c) for (_, _, c, _, _, _) in SPRITES]
    cols1 = [(0, 0, 0)] + [(c[2], c[0], c[1]) for c in cols0[1:]]
    widths = [w for (w, _, _, _, _, _) in SPRITES]
    height = max(h for (_, h, _, _, _, _) in SPRITES)
    sheet_w = 2 * sum(widths)
    rows = [[0] * sheet_w for _ in range(height)]
    rects, pos, x = [], [], 0
    for k, (w, h, c, _, _, _) in enumerate(SPRITES):
        for light in (0, 1):
            if c != (0, 0, 0):
                for yy in range(h):
                    for xx in range(w):
                        rows[yy][x + xx] = 1 + k + light * n
            rects.append((w, h))
            pos.append((x, 0))
            x += w
    image = png(sheet_w, height, rows, cols0)
    pal = b''.join(bytes(c) for c in cols0) + b''.join(bytes(c) for c in cols1)
    plen = len(cols0) * 3

    def sheet(normal):
        o = b(0 if normal else 1) + s(len(rects))
        if normal:
            o += b''.join(s(w) + s(h) for w, h in rects) + b''.join(s(px) + s(py) for px, py in pos)
        return o + b(2) + s(plen) + pal + i4(len(image)) + image
    o = b(2) + b(-1) + b(0) + sheet(True) + b(0) + b(1) + sheet(False)
    o += b(n + 1)
    for k in list(range(n)) + [19]:
        base = 1 if k == 19 else k
        w, h, c, body, reach, actions = SPRITES[base]
        # One sequence of four one-tick frames, the second a hit frame; every action plays it.
        o += b(1 if k in PALETTE_OF else 0) + b(PALETTE_OF.get(k, 0)) + b(1) + b(4)
        for f in range(4):
            hit = f == 1
            attack = [-reach, -reach, reach, reach] if hit and reach else [0, 0, 0, 0]
            o += shorts([2 * base + (1 if hit else 0), -(w // 2), -(h // 2), 1, 3, 3 if hit else 0,
                         -body, -body, body, body] + attack)
        o += b(actions) + bytes(actions)
    return o


# ---------------------------------------------------------------- map0.bin
COLS, ROWS = 40, 30
F = 3      # FLAG_ACTIVE | FLAG_VISIBLE
ACTORS = []


def actor(kind, x, y, zone=None, params=None, flags=F, arg=0, sprite=None, direction=3, layer=0, state=0):
    """A 60-short map record: [0] type, [1] id, [2] flags, [3] state, [4] layer, [5] constructor
    argument, [6] sprite, [8]/[9] position, [10..13] zone (corners), [15] direction, [16..]
    parameters."""
    r = [0] * 60
    r[0], r[1], r[2], r[3], r[4], r[5] = kind, len(ACTORS), flags, state, layer, arg
    r[6] = {13: 13, 14: 13, 15: 14, 16: 15, 17: 16, 18: 13, 19: 13, 20: 17}.get(kind, kind) if sprite is None else sprite
    r[8], r[9], r[15] = x, y, direction
    if zone:
        r[10:14] = zone
    for k, v in (params or {}).items():
        r[k] = v
    ACTORS.append(r)
    return r[1]


def merge(a, b):
    a.update(b)
    return a


def around(x, y, half):
    return [x - half, y - half, x + half, y + half]


def target_params(cond=0, value=0, obj=-1, zone=-1, path=-1, quest=0, row=0):
    """TargetAction's info[16..24]: appearance condition, its value and object, zone id, target
    and marker animations (none), path; then [25] the stats row and [34]/[38] the quest."""
    return {16: cond, 17: 0, 18: value, 19: obj, 20: zone, 21: -1, 22: -1, 23: -1, 24: path, 25: row}


def xenemy(x, y, quest=1, flags=F, sprite=1, **kw):
    p = target_params(**kw)
    # [37] attack delay, [38] turn cooldown, [39] chase box half-size, [41]/[42] attack cone
    # half-angle/radius, [43] ranged, [44] variant chance, [54] retreat chance, [55]/[56] chase
    # cone, [57] counter chance, [58] block chance.
    p.update({34: quest, 37: 12, 38: 6, 39: 80, 41: 50, 42: 30, 43: 0, 44: 50, 54: 5, 55: 60, 56: 90, 57: 30, 58: 20})
    return actor(1, x, y, params=p, flags=flags, sprite=sprite)


def tile(c, r): return c * 16 + 8, r * 16 + 8


def map0():
    g = [[0] * COLS for _ in range(ROWS)]
    walls = [[0] * COLS for _ in range(ROWS)]
    for c in range(COLS):
        walls[0][c] = walls[ROWS - 1][c] = 1
    for r in range(ROWS):
        walls[r][0] = walls[r][COLS - 1] = 1
    for r in range(2, 11):                      # a wall with a gap between the start and the east
        if r not in (6, 7):
            walls[r][22] = 1
    for c in range(18, 24):                     # the pond
        for r in range(18, 22):
            g[r][c] = 2
    for c in range(1, 39):                      # a road
        g[16][c] = 1

    player = actor(0, *tile(5, 8), params={16: 4, 17: 200, 18: 20, 19: 4, 20: 50, 21: 50, 22: 7})
    assert player == 0
    actor(7, *tile(4, 9), layer=0, params={16: 300, 17: 3, 18: 10, 19: 100, 20: 160, 21: 160, 22: 40, 23: 40,
                                             24: 4, 30: 40, 31: 1, 32: player})
    # Boxes: the box, its target pad (reward into variable 20), and the actor that appears then.
    box = actor(10, *tile(10, 8), zone=around(*tile(10, 8), 10), params={43: 4})
    # Mover info[16..23]: reached by (0 the player, 1 the linked object), patrol, reward variable,
    # linked object, second variable, woken by a turret, interacts, key script.
    actor(11, *tile(16, 8), params={16: 1, 17: 0, 18: 20, 19: box, 20: -1, 21: 0, 22: 0, 23: -1}, state=3)
    # It appears with the marker (marker action 0) and its own action 5, then starts to act.
    hidden = xenemy(*tile(18, 4), cond=5, value=20, quest=0)
    ACTORS[hidden][17], ACTORS[hidden][21], ACTORS[hidden][22], ACTORS[hidden][23] = 1, 5, 0, 0
    # The guide: standing in its touch box plays key script 0.
    actor(11, *tile(13, 12), zone=around(*tile(13, 12), 12),
          params={16: 2, 17: 0, 18: 21, 19: -1, 20: -1, 21: 0, 22: 1, 23: 0}, state=3)
    actor(17, *tile(3, 12), zone=around(*tile(3, 12), 14), flags=1)
    # Quest giver, its selector and the hint that registers quest 1 with it. The hint's one slot
    # waits for state 99 (hand it in): -1 stands both before the quest and after the hand-in.
    giver = actor(5, *tile(8, 13), zone=around(*tile(8, 13), 40),
                  params=merge(target_params(), {25: 1, 26: 0, 27: 48, 28: 1, 29: 0, 30: 1, 31: 0, 32: 20, 33: 40}))
    actor(18, *tile(8, 14), arg=1, flags=1, params={16: giver})
    actor(14, *tile(8, 12), flags=1, params={16: -1, 17: 0, 18: 1, 19: 99, 20: -1, 21: 0, 22: -1, 23: 0,
                                              24: -1, 25: 0, 26: 1, 27: giver})
    # Enemies east of the wall: three the quest counts, one walking a path, a melee Enemy, and
    # one drawn in the second palette.
    xenemy(*tile(28, 4))
    xenemy(*tile(31, 8))
    xenemy(*tile(26, 10))
    xenemy(*tile(34, 9), path=0, quest=0)
    # The look-alike shoots (ranged row, stats[59] 1) within a wider cone.
    shooter2 = xenemy(*tile(36, 4), sprite=19)
    ACTORS[shooter2][43], ACTORS[shooter2][42] = 1, 90
    # Enemies in modes 0 (melee), 1 (attacks by range) and 2 (shielded, shoots).
    for mode, (c, r) in enumerate([(35, 13), (36, 6), (25, 9)]):
        actor(2, *tile(c, r), zone=around(*tile(c, r), 40), params=merge(target_params(), {41: 20, 44: mode}))
    # The shooter, the template it copies into its zone, and a barrier before it.
    tmpl = xenemy(*tile(30, 2), flags=0, quest=0)
    ACTORS[tmpl][10:14] = [27 * 16, 2 * 16, 33 * 16, 4 * 16]
    # The shooter starts once it comes into view (appearance condition 2).
    actor(3, *tile(31, 13), params=merge(target_params(cond=2), {41: 30, 43: tmpl}))
    actor(20, *tile(27, 13), params={16: 5})
    # Traps: a tower switched with key 5, a turret, the pad it wakes, and a patrol post.
    actor(8, *tile(4, 21), zone=around(*tile(4, 21), 24), params={24: 1, 25: 3})
    actor(9, *tile(9, 22), zone=around(*tile(9, 22), 48), params={39: 30})
    actor(11, *tile(10, 24), params={16: 2, 17: 0, 18: 22, 19: -1, 20: -1, 21: 1, 22: 0, 23: -1}, state=3)
    xenemy(*tile(12, 26), cond=5, value=22, quest=0)
    actor(15, *tile(14, 21), zone=around(*tile(14, 21), 32), flags=2, params={16: 3, 17: 20, 18: 23, 19: 0, 20: 0})
    # The pond: spots of kinds 1, 3 and 2; kind 2 bites.
    actor(12, *tile(19, 18), arg=1, params={16: 0, 17: 0})
    actor(12, *tile(20, 21), arg=3)
    actor(12, *tile(21, 18), arg=2)
    # Zones: waves (mode 2), random waves (3), a platform zone following its anchor (4), single
    # units (5); each with its templates.
    def zone(mode, rect, cond, units, waves, later, extra, pass_mode=0, cond_value=0, sides=1):
        return actor(19, (rect[0] + rect[2]) // 2, (rect[1] + rect[3]) // 2, zone=rect,
                  params={16: mode, 17: cond, 18: cond_value, 19: -1, 20: -1, 21: -1, 22: sides, 23: sides, 24: sides, 25: sides,
                          26: pass_mode, 27: -1, 28: units, 29: waves, 30: later, 31: extra})
    arena = [27 * 16, 18 * 16, 37 * 16, 27 * 16]
    z2 = zone(2, arena, 5, 2, 2, 2, 1)
    xenemy(*tile(30, 20), flags=0, zone=z2, quest=0)
    xenemy(*tile(34, 24), flags=0, zone=z2, quest=0)
    z3 = zone(3, [2 * 16, 25 * 16, 10 * 16, 28 * 16], 5, 1, 2, 1, 0, sides=0)
    xenemy(*tile(5, 26), flags=0, zone=z3, quest=0)
    # It ends on condition 2, its slot actors all dead, which never holds: templates never die.
    z5 = zone(5, [24 * 16, 2 * 16, 38 * 16, 12 * 16], 2, 1, 45, 0, 0, pass_mode=4, sides=0)
    xenemy(*tile(37, 2), flags=0, zone=z5, quest=0)
    platform = [12 * 16, 25 * 16, 15 * 16, 28 * 16]
    z4 = zone(4, platform, 4, 0, 0, 0, 0, cond_value=4)
    ACTORS[z4][21] = 41                       # deactivation raises variable 41
    actor(13, 13 * 16 + 8, 26 * 16 + 8, zone=platform, flags=1,
          params={16: 1, 17: 1, 18: 1, 19: 1, 20: 0, 21: 41, 22: 1, 23: 0, 24: 0, 25: z4})
    # The sequence puzzle: the boss, its slot template and its pool enemy template.
    grid = [17 * 16, 23 * 16, 23 * 16, 27 * 16]
    # A slot shown wrong throws the player back out of the grid (its zone), one step a frame.
    slot = actor(16, *tile(25, 25), zone=grid, flags=0, params={16: 1})
    pool = xenemy(*tile(26, 25), flags=0, quest=0)
    # It wakes when it comes into view (appearance condition 2).
    actor(4, *tile(25, 22), zone=grid,
          params=merge(target_params(cond=2), {29: 120, 37: 42, 39: 60, 41: 80, 43: slot, 44: pool}))

    o = s(COLS) + s(ROWS) + bytes(v for row in g for v in row) + bytes(v for row in walls for v in row)
    # Path 0: one segment of step table 0, twice, in action 3. Each step is taken from the tile
    # centre the walker stands on, so these walk a square.
    o += b(1) + b(1) + shorts([0, 2, 3])
    o += b(1) + shorts_b([0, 0, 48, 0, 0, 48, -48, 0, 0, -48])
    o += s(len(ACTORS)) + b''.join(b(len(r)) + shorts(r) for r in ACTORS)
    return o


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {'gameData.bin': game_data(), 'qtr.bin': qtr(), 'kay.bin': kay(), 'sprites.bin': sprites(),
             'map0.bin': map0()}
    images = {'gameLogo': (160, 48, (200, 160, 40)), 'level': (100, 16, (120, 120, 200)),
              'bg': (240, 320, (20, 30, 60)), 'last': (200, 120, (60, 20, 20)),
              'logo51': (40, 40, (240, 240, 240)), 'logo52': (40, 40, (200, 200, 200)),
              'cok': (48, 20, (40, 160, 40)), 'cancel': (48, 20, (160, 40, 40))}
    for k in range(6):
        images['logo%d' % k] = (32, 32, (60 + 30 * k, 100, 220 - 30 * k))
    for name, (w, h, c) in images.items():
        files[name + '.png'] = flat(w, h, c)
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main()
