#!/usr/bin/env python3
"""Writes the sample game's binary data files beside this script (run: python3 gen.py).

Each file's layout is the one its loader reads (DataInputStream, big-endian); the loader is
named above each writer. Art is plain placeholder colour blocks (PNG).
"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
COLS, ROWS, TILE = 25, 15, 32          # 800 x 480 pixels, the host's default screen


class Out:
    def __init__(self):
        self.b = bytearray()

    def byte(self, v): self.b += struct.pack('>b', v); return self
    def bool(self, v): self.b += struct.pack('>?', v); return self
    def short(self, v): self.b += struct.pack('>h', v); return self
    def int(self, v): self.b += struct.pack('>i', v); return self
    def long(self, v): self.b += struct.pack('>q', v); return self
    def float(self, v): self.b += struct.pack('>f', v); return self

    def utf(self, s):
        data = s.encode('utf-8')
        self.b += struct.pack('>H', len(data)) + data
        return self

    def shorts(self, vs):  # Collision.readShorts: short length, then the values
        self.short(len(vs))
        for v in vs: self.short(v)
        return self

    def ints(self, vs):  # Collision.readInts
        self.short(len(vs))
        for v in vs: self.int(v)
        return self


def write(path, data):
    full = os.path.join(HERE, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data.b if isinstance(data, Out) else data)


def png(w, h, pixel):
    """An RGBA PNG; pixel(x, y) -> (r, g, b, a)."""
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        for x in range(w):
            raw += bytes(pixel(x, y))
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw))) + chunk(b'IEND', b''))


def blocks(colours, size):
    """A strip of size x size blocks, one per colour, each with a darker 1-pixel border."""
    def pixel(x, y):
        r, g, b = colours[x // size]
        edge = x % size in (0, size - 1) or y in (0, size - 1)
        return (r // 2, g // 2, b // 2, 255) if edge else (r, g, b, 255)
    return png(size * len(colours), size, pixel)


# EventHost.bindEngine -> TextAddin: int count + UTF texts (id = position); int count + (UTF key, UTF text)
def text_table():
    o = Out().int(5).utf('Sample game').utf('Hello from the sample game').utf('')
    o.utf('Go to the next scene?').utf('OK')
    o.int(1).utf('hello').utf('Hello')
    write('text.dat', o)


# GameWorld.readMapFile: int hero cache size, int goods capacity, int equip capacity, short start
# scene, byte scene layer, byte map type, short spawn flag, short map flag, short map flags, then
# the state tables per actor type: short type count; per type short state count; per state short
# mask (1 = refused), byte type (a change of type restarts the animation), byte n + n shorts: the
# animation sequence per direction (0 up, 1 down, 2 left, 3 right).
def world_header():
    o = Out().int(1).int(20).int(20).short(0).byte(0).byte(2).short(0).short(0).short(0)
    o.short(2)                      # actor type 0 (the hero), 1 (the door)
    o.short(12)                     # state 1 walks, the others stand
    for state in range(12):
        o.short(0).byte(1 if state == 1 else 0).byte(4)
        for direction in range(4):
            o.short(4 + direction if state == 1 else direction)
    o.short(1).short(0).byte(0).byte(4).short(0).short(0).short(0).short(0)
    write('data/map.bin', o)


# ImageBankLoader.loadHeader: short tile-set count, short (unused)
# SpriteTable.load: short atlas id (> 0: <folder><id>.png), int frame count, per frame x, y, w, h
def tiles():
    write('tile/index.bin', Out().short(1).short(0))
    o = Out().short(1).int(4)
    for i in range(4):
        o.short(i * TILE).short(0).short(TILE).short(TILE)
    write('tile/0.st', o)
    # grass, stone (blocked), sand, door
    write('tile/1.png', blocks([(70, 150, 60), (120, 120, 130), (200, 180, 110), (130, 80, 40)], TILE))


# TileMap.readData: int version, short tile w, h, short cols, rows, short region grid w, h (1 x 1:
# none), short visibility flags low, high, short layer index, order, int n + n shorts of tile
# triples (tile set, frame, transform), cols*rows shorts (triple index per cell), short animation
# count, short sprite count, cols*rows type flag bytes (1 = blocked)
def tile_map(slot, floor=0, door=None):
    o = Out().int(1).short(TILE).short(TILE).short(COLS).short(ROWS).short(1).short(1)
    o.short(0).short(0).short(0).short(0)
    o.int(9).short(0).short(floor).short(0).short(0).short(1).short(0).short(0).short(3).short(0)
    border = [x in (0, COLS - 1) or y in (0, ROWS - 1) for y in range(ROWS) for x in range(COLS)]
    for i, b in enumerate(border): o.short(2 if door == (i % COLS, i // COLS) else 1 if b else 0)
    o.short(0).short(0)
    for b in border: o.byte(1 if b else 0)
    write('map/%d.tm' % slot, o)


# SceneView.loadParticles: short event script count; per script byte trigger (0: the hero is on
# the actor), byte n + n conditions, short n + n actions (byte ComponentFactory id + record).
# SwitchSceneAction (12): short scene, short x, short y, byte direction, short dialog (ui/<id>.u)
def scene_scripts(slot, switch_to=None):
    o = Out().short(1 if switch_to else 0)
    if switch_to:
        scene, x, y, direction, dialog = switch_to
        o.byte(0).byte(0).short(1).byte(12).short(scene).short(x).short(y).byte(direction).short(dialog)
    write('map/%d.pa' % slot, o)


# EffectManager.load: int group count; TriggerManager.onLoad: int group count;
# EffectPlayer: short table count; ParticleLibrary.load: short definition count
def tables():
    write('data/effect.bin', Out().int(0))
    write('data/guide.bin', Out().int(0))
    write('data/motion.bin', Out().short(0))
    write('data/particle.bin', Out().short(0))


# AnimationPack.load: short sequence (sprite table) count, short sound name count (-1: none),
# short track count. AnimationTrack.read: byte kind 0 (sequences), bool looping, bool active,
# short n + n sequences; FrameSequence: short n + n frames; ActionCommand.read: short id, delay,
# sound, palette, byte flags, byte command type 0, byte type 0, short move step, int tint, int
# value, short bound x, y, w, h, byte box mask 0, short n + n parts; SpritePart.read: short table,
# short frame, float x, y, byte action, bool keep transform, byte blend, bool scaled, float angle
HERO_W, HERO_H = 32, 48


def frame(o, index, bounds, parts):
    o.short(index).short(3).short(-1).short(-1).byte(1).byte(0).byte(0)
    o.short(0).int(-1).int(0)
    for v in bounds: o.short(v)
    o.byte(0).short(len(parts))
    for table, f, x, y in parts:
        o.short(table).short(f).float(x).float(y).byte(0).bool(False).byte(0).bool(False).float(0)


def animations():
    write('anim/pack.ap', Out().short(1).short(-1).short(2))
    o = Out().byte(0).bool(True).bool(True).short(8)
    for state in range(8):          # 4 facing directions standing, then walking
        frames = 1 if state < 4 else 2
        o.short(frames)
        for f in range(frames):
            frame(o, f, (-HERO_W // 2, -HERO_H, HERO_W, HERO_H),
                  [(0, state % 4, -HERO_W // 2, -HERO_H - (2 * f if state >= 4 else 0))])
    write('anim/0.at', o)
    # the door: one frame without parts (the map draws the door tile), its bounds one tile
    o = Out().byte(0).bool(True).bool(True).short(1).short(1)
    frame(o, 0, (-TILE // 2, -TILE, TILE, TILE), [])
    write('anim/1.at', o)
    o = Out().short(1).int(4)
    for i in range(4):
        o.short(i * HERO_W).short(0).short(HERO_W).short(HERO_H)
    write('anim/0.st', o)
    colours = [(200, 60, 60), (60, 60, 200), (200, 160, 40), (160, 60, 200)]
    def hero(x, y):
        r, g, b = colours[x // HERO_W]
        lx = x % HERO_W
        if y < 16:                  # head
            return (240, 200, 160, 255) if 8 <= lx < 24 else (0, 0, 0, 0)
        return (r, g, b, 255) if 4 <= lx < 28 else (0, 0, 0, 0)
    write('anim/1.png', png(HERO_W * 4, HERO_H, hero))
    # the UI's animation pack (UiAddin): no tables, no tracks
    write('ui/pack.ap', Out().short(0).short(-1).short(0))


# GameData.read (see addin/data/GameData.java): the level tuning, then every table empty
def game_data():
    o = Out().int(0).int(0).int(0).int(0).byte(0).byte(0).int(30)
    o.ints([1, 1])                  # equipment slots per equipment type
    for table in range(6):          # variates, tasks, goods, equipment, skills, buffs
        o.short(0)
    o.short(1).byte(8)              # number style 0: 8 x (effect, offset, rise per frame)
    for i in range(8):
        o.short(-1).shorts([0, -24]).shorts([-2, -2, -2])
    o.short(1)                      # unit template 0 (the hero's)
    o.byte(0).short(4).short(1).short(10)
    for prop in range(39):
        o.int(0).int(999999)
    o.byte(3)                       # level curves: max HP, max MP, XP per level
    for prop, base, growth in ((1, 100, 20), (3, 50, 10), (12, 100, 50)):
        o.byte(prop).byte(6)
        for c in (base, growth, 0, 0, 0, 999999): o.float(c)
    o.short(0)                      # shop pages
    o.short(-1)                     # painter animation
    for table in range(4):          # records, tables, sounds, gauges
        o.short(0)
    write('data/game.dat', o)


# LevelMap.load: short actor count; per actor short n + n shorts baseInfo, short n + n ints props,
# short n + n ints extras. baseInfo (GameActor): [0] class id (0 = PlayerInventory), [1] object
# index, [2] collision type (1 collides), [3..6] body box, [7] x, [8] y, [9] state, [10] actor type
# (its animation track and state table), [11] sequence, [12] group, [13] unit template,
# [14] direction (0 up, 1 down, 2 left, 3 right), [15] walk speed, [16] direction, [17] map script
# (-1 none), [18]/[19] flags low/high (8 touchable, 16 shown, 64 effect slots), [24] saved-state
# key (-1 none), [27] number style, [28]/[29] scale percent (28 entries: the scale is 100)
def scene_objects(slot, hero_x, hero_y, door=None):
    info = [0] * 28
    info[2] = 1
    info[3:7] = [-8, -24, 16, 24]
    info[7], info[8] = hero_x, hero_y
    info[14], info[15], info[16], info[17] = 1, 2, 1, -1
    info[18] = 8 | 16 | 64
    info[24] = -1
    o = Out().short(2 if door else 1).shorts(info).short(0).short(0)
    if door:                        # an unseen active unit (class 1) that runs map script 0
        info = [0] * 28
        info[0] = 1
        info[3:7] = [-TILE // 2, -TILE, TILE, TILE]
        info[7], info[8] = door
        info[10], info[17], info[18], info[24] = 1, 0, 8 | 16, -1
        o.shorts(info).short(0).short(0)
    write('map/%d.ob' % slot, o)


# ResourceCache.getController: the actor-controller script of actor type n: short rule count
# a rule: byte n + n conditions (byte ClassRegistry id + record), byte n + n actions (the same).
# The hero's one rule, with no condition, walks it toward a held touch: MouseControlAction (19):
# short target (-1: the actor itself), byte mode 0
def controllers():
    write('script/0.sc', Out().short(1).byte(0).byte(1).byte(19).short(-1).byte(0))
    write('script/1.sc', Out().short(0))


# UiAddin.createDialog: short animation count + ids, then the control tree; each control: byte
# type (2 label, 4 dialog), UTF name, int anchor, short left, top, width, height, short client
# x, y, w, h, bool visible, focusable, enabled, checked, draggable, client-rect response, byte key
# mode, key slot 1, key slot 2, int border, back, unused, focus border, fore colour, byte font
# size, font, int text id, short align, bool persistent, short depth, 7 x byte frame kind (0),
# 7 x bool hold, int child count + the children
def control(o, kind, name, box, back, fore, text, children=0, font=0, align=0):
    o.byte(kind).utf(name).int(0)
    for v in box: o.short(v)
    o.short(0).short(0).short(0).short(0)
    o.bool(True).bool(False).bool(True).bool(False).bool(False).bool(False)
    o.byte(0).byte(-1).byte(-1)
    o.int(0).int(back).int(0).int(0).int(fore)
    o.byte(font).byte(0).int(text).short(align).bool(False).short(0)
    for i in range(7): o.byte(0)
    for i in range(7): o.bool(False)
    o.int(children)


def forms():
    # the door's question (SwitchSceneAction's dialog 1): a tap on the button confirms it
    o = Out().short(0)
    control(o, 4, 'door', (250, 160, 300, 140), -13421773, -1, 2, 2)
    control(o, 2, 'question', (0, 10, 300, 40), 0, -1, 3, font=16, align=1)
    control(o, 12, 'ok', (100, 70, 100, 50), -11184811, -1, 4, font=16, align=1)
    write('ui/1.u', o)
    o = Out().short(0)
    control(o, 4, 'hud', (0, 0, COLS * TILE, 40), 0, -16777216, 2, 1)
    control(o, 2, 'title', (0, 0, COLS * TILE, 40), 0x80000000 - 2 ** 32, -1, 0, font=16, align=1)
    write('ui/hud.u', o)


if __name__ == '__main__':
    text_table()
    world_header()
    tiles()
    tile_map(0, door=(20, 7))
    tile_map(1, floor=2)
    scene_scripts(0, (1, 12 * TILE + TILE // 2, 8 * TILE, 1, 1))
    scene_scripts(1)
    scene_objects(0, 12 * TILE + TILE // 2, 8 * TILE, door=(20 * TILE + TILE // 2, 8 * TILE))
    scene_objects(1, 12 * TILE + TILE // 2, 8 * TILE)
    tables()
    animations()
    game_data()
    controllers()
    forms()
