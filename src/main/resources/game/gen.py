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
# A job adds its texts with text(s), which returns the text's id (its position).
TEXTS = ['Sample game', 'Hello from the sample game', '', 'Go to the next scene?', 'OK']


def text(s):
    if s not in TEXTS: TEXTS.append(s)
    return TEXTS.index(s)


def text_table():
    o = Out().int(len(TEXTS))
    for t in TEXTS: o.utf(t)
    o.int(1).utf('hello').utf('Hello')
    write('text.dat', o)


# GameWorld.readMapFile: int hero cache size, int goods capacity, int equip capacity, short start
# scene, byte scene layer, byte map type, short spawn flag, short map flag, short map flags, then
# the state tables per actor type: short type count; per type short state count; per state short
# mask (1 = refused), byte type (a change of type restarts the animation), byte n + n shorts: the
# animation sequence per direction (0 up, 1 down, 2 left, 3 right).
def world_header():
    o = Out().int(1).int(20).int(3).short(0).byte(0).byte(2).short(0).short(0).short(0)
    o.short(3 + len(EXTRA_TYPES))   # actor type 0 (the hero), 1 (the door), then EXTRA_TYPES, job_battle's
    o.short(12)                     # state 1 walks, the others stand
    for state in range(12):
        o.short(0).byte(1 if state == 1 else 0).byte(4)
        for direction in range(4):
            o.short(4 + direction if state == 1 else direction)
    for t in range(1 + len(EXTRA_TYPES)):   # one state: sequence 0 in every direction
        o.short(1).short(0).byte(0).byte(4).short(0).short(0).short(0).short(0)
    battle_states(o)                # job_battle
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
def tile_map(slot, floor=0, door=None, cols=COLS):
    o = Out().int(1).short(TILE).short(TILE).short(cols).short(ROWS).short(1).short(1)
    o.short(0).short(0).short(0).short(0)
    o.int(9).short(0).short(floor).short(0).short(0).short(1).short(0).short(0).short(3).short(0)
    border = [x in (0, cols - 1) or y in (0, ROWS - 1) for y in range(ROWS) for x in range(cols)]
    for i, b in enumerate(border): o.short(2 if door == (i % cols, i // cols) else 1 if b else 0)
    o.short(0).short(0)
    for b in border: o.byte(1 if b else 0)
    write('map/%d.tm' % slot, o)


# SceneView.loadParticles: short event script count; per script byte trigger (0: the hero is on
# the actor), byte n + n conditions, short n + n actions (byte ComponentFactory id + record).
# SwitchSceneAction (12): short scene, short x, short y, byte direction, short dialog (ui/<id>.u)
def scene_scripts(slot, switch_to=None, extra=()):
    o = Out().short((1 if switch_to else 0) + len(extra))
    if switch_to:
        scene, x, y, direction, dialog = switch_to
        o.byte(0).byte(0).short(1).byte(12).short(scene).short(x).short(y).byte(direction).short(dialog)
    for script in extra: o.b += script.b
    write('map/%d.pa' % slot, o)


# EffectManager.load: int group count; TriggerManager.onLoad: int group count;
# EffectPlayer: short table count; ParticleLibrary.load: short definition count
def tables():
    battle_effects()                # job_battle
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
    write('anim/pack.ap', Out().short(2).short(-1).short(3 + len(EXTRA_TYPES)))  # job_battle: +1 table, +1 track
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
    frame(o, 0, (-TILE // 2, -TILE + 8, TILE, TILE), [])
    write('anim/1.at', o)
    for i, (name, f) in enumerate(EXTRA_TYPES):   # one standing frame: sprite f of anim/0.st
        o = Out().byte(0).bool(True).bool(True).short(1).short(1)
        frame(o, 0, (-HERO_W // 2, -HERO_H + 8, HERO_W, HERO_H), [(0, f, -HERO_W // 2, -HERO_H)])
        write('anim/%d.at' % (2 + i), o)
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
    # the UI's animation pack (UiAddin): one sprite table, one track (job_forms' ui/0.at)
    write('ui/pack.ap', Out().short(1).short(-1).short(1))


GOODS = [('Potion', 30), ('Ether', 80)]             # (name, price); job_forms sells both
RECORDS = ['Guide']                                 # job_forms: the message's title
CHOICES = [('Which way?', ['North', 'South']),     # job_forms: the choice dialog's table 0,
           ('Go shopping?', ['Yes', 'No'])]         # the message's choice (table 1)


# GameData.read (see addin/data/GameData.java): the level tuning, then every table empty
def game_data():
    o = Out().int(0).int(0).int(0).int(0).byte(0).byte(0).int(30)
    o.ints([1, 1])                  # equipment slots per equipment type
    o.short(len(VARIATES))          # system variates: byte kind, int initial value
    for kind, value in VARIATES: o.byte(kind).int(value)
    o.short(0)                      # tasks
    inventory_items(o)              # goods (job_forms' shop: 0, 1) and equipment (job_inventory)
    o.short(0)                      # skills
    battle_buffs(o)                 # buffs (job_battle)
    o.short(1).byte(8)              # number style 0: 8 x (effect, offset, rise per frame)
    for i in range(8):
        o.short(i).shorts([0, -24]).shorts([1] * 20)  # job_battle: effect id i (-1 drops the number), 20 frames up
    o.short(2)                      # unit templates 0 (the hero's), 1 (job_battle's monster)
    o.byte(0).short(4).short(1).short(10)
    for prop in range(39):
        o.int(0).int(999999)
    o.byte(3)                       # level curves: max HP, max MP, XP per level
    for prop, base, growth in ((1, 100, 20), (3, 50, 10), (12, 100, 50)):
        o.byte(prop).byte(6)
        for c in (base, growth, 0, 0, 0, 999999): o.float(c)
    battle_template(o)              # unit template 1 (job_battle)
    o.short(1).shorts([0, 1]).shorts([])  # shop page 0 (job_forms): goods 0 and 1
    o.short(-1)                     # painter animation
    o.short(len(RECORDS))           # records: UTF name (a message's title)
    for name in RECORDS: o.utf(name)
    o.short(len(CHOICES))           # tables: UTF prompt, ints[] option text ids
    for prompt, options in CHOICES: o.utf(prompt).ints([text(t) for t in options])
    for table in range(2):          # sounds, gauges
        o.short(0)
    write('data/game.dat', o)


# LevelMap.load: short actor count; per actor short n + n shorts baseInfo, short n + n ints props,
# short n + n ints extras. baseInfo (GameActor): [0] class id (0 = PlayerInventory), [1] object
# index, [2] collision type (1 collides), [3..6] body box, [7] x, [8] y, [9] state, [10] actor type
# (its animation track and state table), [11] sequence, [12] group, [13] unit template,
# [14] direction (0 up, 1 down, 2 left, 3 right), [15] walk speed, [16] direction, [17] map script
# (-1 none), [18]/[19] flags low/high (8 touchable, 16 shown, 64 effect slots), [24] saved-state
# key (-1 none), [27] number style, [28]/[29] scale percent (28 entries: the scale is 100)
def scene_objects(slot, hero_x, hero_y, door=None, extra=()):
    info = [0] * 28
    info[2] = 1
    info[3:7] = [-8, -24, 16, 24]
    info[7], info[8] = hero_x, hero_y
    info[14], info[15], info[16], info[17] = 1, 2, 1, -1
    info[18] = 8 | 16 | 64
    info[24] = -1
    o = Out().short((2 if door else 1) + len(extra)).shorts(info).ints(HERO_DATA).short(0)
    if door:                        # an unseen active unit (class 1) that runs map script 0
        info = [0] * 28
        info[0] = 1
        info[3:7] = [-TILE // 2, -TILE + 8, TILE, TILE]
        info[7], info[8] = door
        info[10], info[17], info[18], info[24] = 1, 0, 8 | 16, -1
        o.shorts(info).short(0).short(0)
    for info in extra: o.shorts(info).short(0).short(0)
    write('map/%d.ob' % slot, o)


# ResourceCache.getController: the actor-controller script of actor type n: short rule count
# a rule: byte n + n conditions (byte ClassRegistry id + record), byte n + n actions (the same).
# The hero's one rule, with no condition, walks it toward a held touch: MouseControlAction (19):
# short target (-1: the actor itself), byte mode 0
def controllers():
    o = battle_rule(Out().short(4).byte(0).byte(1).byte(19).short(-1).byte(0))  # job_battle: + rules 2, 3
    # job_scene: rule 4, no condition: ScatterEffect (36): short target (-1: itself)
    # walks it along engine.setRotation's angle (none while the rotation is -1), stopped by blocked tiles
    write('script/0.sc', o.byte(0).byte(1).byte(36).short(-1))
    write('script/1.sc', Out().short(0))


# UiAddin.createDialog: short animation count + ids, then the control tree; each control: byte
# type (2 label, 4 dialog), UTF name, int anchor, short left, top, width, height, short client
# x, y, w, h, bool visible, focusable, enabled, checked, draggable, client-rect response, byte key
# mode, key slot 1, key slot 2, int border, back, unused, focus border, fore colour, byte font
# size, font, int text id, short align, bool persistent, short depth, 7 x frame slot (byte kind 0
# none, 1 + short UI track, short sequence; slots 0 intro, 1 normal, 2 pressed, ...), 7 x bool
# hold, int child count + the children
def control(o, kind, name, box, back, fore, text, children=0, font=0, align=0, frames={}):
    o.byte(kind).utf(name).int(0)
    for v in box: o.short(v)
    o.short(0).short(0).short(0).short(0)
    o.bool(True).bool(False).bool(True).bool(False).bool(False).bool(False)
    o.byte(0).byte(-1).byte(-1)
    o.int(0).int(back).int(0).int(0).int(fore)
    o.byte(font).byte(0).int(text).short(align).bool(False).short(0)
    for i in range(7):
        if i in frames: o.byte(1).short(frames[i][0]).short(frames[i][1])
        else: o.byte(0)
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


# job_forms. ui/forms.u: one control of each kind UiAddin.createDialog makes (1 picture,
# 2 label, 3 panel, 5 text input, 6 list: first child the item template, 7 scroll view, 9
# container, 10 animation view, 11 progress bar, 12 action button), each in its own colour.
# ui/11.u the message (TextPager: text frame, portrait label, name label), ui/14.u the message's
# choice (TextPager, flag 4: the same and a list), ui/12.u the choice (SelectDialogAction: prompt
# label, list), ui/13.u the shop (ItemInfoAction: a list of 2 slots).
# data/forms.pa: one event script (SceneView.loadParticles) that hs_main.js starts on the hero:
# trigger 4 (always), no conditions; TextAction (18): short flags (4: a choice), short title
# record, int name colour, byte name font size, byte mode, short dialog, short portrait actor (0:
# the hero, -1 none), short portrait sequence of its track (1: standing, facing down), int text,
# short choice table;
# SetSwitchAction (19): short table, short dialog, bool finished; ShopDialogAction (23): short dialog,
# short shop page; ScriptCallAction (37): int text (the script function's name)
# TextPager's message form: the box (root, 3 children) with a portrait, a title and the text
def message_form(path, name, face):
    o = Out().short(0)
    control(o, 4, name, (20, 300, 760, 160), -534765504, -1, 2, 3)
    control(o, 2, 'face', (10, 10, 100, 140), face, -1, 2)
    control(o, 2, 'name', (120, 5, 300, 30), 0, -1, 2)
    control(o, 2, 'text', (120, 40, 630, 110), 0, -1, 2, font=20)
    write(path, o)


def forms_job():
    white = -1
    o = Out().short(1).short(0)     # UI track 0: the button's and the animation view's frames
    control(o, 4, 'forms', (100, 50, 600, 380), -13421756, white, 2, 10)
    control(o, 2, 'caption', (0, 0, 600, 36), -14540237, white, text('Every control kind'), font=16, align=1)
    control(o, 1, 'picture', (20, 50, 80, 80), -3390396, white, 2)
    control(o, 3, 'panel', (120, 50, 140, 80), -12294520, white, 2, 1)
    control(o, 2, 'panelText', (0, 20, 140, 40), 0, white, text('Panel'), align=1)
    control(o, 5, 'input', (280, 50, 300, 36), -1118482, -16777216, text('Tap to type'))
    control(o, 11, 'progress', (280, 100, 300, 20), -14540254, -12268476, 2)
    control(o, 6, 'list', (20, 150, 180, 120), -14013894, white, 2, 3)
    for i, name in enumerate(('', 'First', 'Second')):
        control(o, 2, 'item%d' % i, (0, 32 * max(0, i - 1), 180, 30), -11184777, white, text(name))
    control(o, 7, 'scroll', (220, 150, 160, 120), -13619128, white, 2, 4)
    for i in range(4):
        control(o, 2, 'line%d' % i, (0, 40 * i, 160, 36), -12566400 + 0x101010 * i, white, text('Line %d' % i))
    control(o, 9, 'box', (400, 150, 180, 120), -12957126, white, 2, 1)
    control(o, 1, 'dot', (70, 40, 40, 40), -13312, white, 2)
    control(o, 10, 'anim', (20, 290, 80, 70), 0, white, 2, frames={0: (0, 2), 1: (0, 2)})
    control(o, 12, 'ok', (420, 300, 160, 60), 0, white, text('OK'), font=20, align=1, frames={0: (0, 0), 1: (0, 0), 2: (0, 1)})
    write('ui/forms.u', o)
    # UI track 0 (ui/0.at): sequence 0 the button, 1 the button pressed, 2 four animation frames
    # (the intro slot 0 holds the normal sequence too: a control leaves state 0 when it ends);
    # sprite table ui/0.st on ui/1.png: frames 0, 1 (160 x 60), 2..5 (80 x 70, a white dot going round)
    o = Out().byte(0).bool(True).bool(True).short(3)
    for seq, frames in ((0, [0]), (1, [1]), (2, [2, 3, 4, 5])):
        o.short(len(frames))
        for i, f in enumerate(frames):
            w, h = (160, 60) if f < 2 else (80, 70)
            frame(o, i, (-w // 2, -h // 2, w, h), [(0, f, -w // 2, -h // 2)])
    write('ui/0.at', o)
    o = Out().short(1).int(6).short(0).short(0).short(160).short(60).short(160).short(0).short(160).short(60)
    for f in range(4): o.short(320 + 80 * f).short(0).short(80).short(70)
    write('ui/0.st', o)
    def pixel(x, y):
        if x < 320:
            edge = x % 160 in (0, 1, 158, 159) or y in (0, 1, 58, 59)
            return (0, 0, 0, 0) if y >= 60 else (120, 170, 240, 255) if edge else (68, 119, 204, 255) if x < 160 else (34, 68, 136, 255)
        f, lx = (x - 320) // 80, (x - 320) % 80
        dx, dy = ((0, 0), (40, 0), (40, 30), (0, 30))[f]
        return (255, 255, 255, 255) if 10 + dx <= lx < 30 + dx and 10 + dy <= y < 30 + dy else (136, 68, 170, 255)
    write('ui/1.png', png(640, 70, pixel))
    message_form('ui/11.u', 'message', -10066296)
    o = Out().short(0)
    control(o, 4, 'ask', (20, 300, 760, 160), -534765504, white, 2, 4)
    control(o, 2, 'face', (10, 10, 100, 140), -10066296, white, 2)
    control(o, 2, 'prompt', (120, 5, 300, 30), 0, white, 2)
    control(o, 2, 'text', (120, 40, 630, 110), 0, white, 2, font=20)
    control(o, 6, 'answers', (120, 40, 300, 110), 0, white, 2, 1)
    control(o, 2, 'answer', (0, 0, 300, 36), -12093492, white, 2, font=18, align=1)
    write('ui/14.u', o)
    o = Out().short(0)
    control(o, 4, 'choice', (200, 150, 400, 200), -534765504, white, 2, 2)
    control(o, 2, 'prompt', (0, 0, 400, 40), 0, white, 2, font=18, align=1)
    control(o, 6, 'options', (50, 50, 300, 140), 0, white, 2, 1)
    control(o, 2, 'option', (0, 0, 300, 40), -12093492, white, 2, font=18, align=1)
    write('ui/12.u', o)
    o = Out().short(0)
    control(o, 4, 'shop', (200, 80, 400, 320), -534765504, white, 2, 4)
    control(o, 2, 'title', (0, 0, 400, 40), 0, white, text('Shop'), font=18, align=1)
    control(o, 6, 'goods', (20, 50, 360, 160), 0, white, 2, 3)
    for i in range(3):
        control(o, 2, 'slot%d' % i, (0, 80 * max(0, i - 1), 360, 70), -12294520, white, 2, font=16)
    control(o, 2, 'money', (20, 240, 200, 40), 0, white, 2, font=16)
    control(o, 12, 'close', (240, 230, 140, 60), -12093492, white, text('Close'), font=18, align=1)
    write('ui/13.u', o)
    body = ('Welcome, this is the [0XFFFFCC00]message[\\] of the forms job.\nIt has two pages of two lines.'
            '\nTap it for the second page.\nA choice and a shop come next.')
    o = Out().short(1).byte(4).byte(0).short(5)
    o.byte(18).short(0).short(0).int(-13312).byte(18).byte(0).short(11).short(0).short(1).int(text(body)).short(0)
    o.byte(18).short(4).short(0).int(-13312).byte(18).byte(0).short(14).short(0).short(1).int(2).short(1)
    o.byte(19).short(0).short(12).bool(False)
    o.byte(23).short(13).short(0)
    o.byte(37).int(text('forms_scriptDone'))
    write('data/forms.pa', o)

# job_bindings. ui/bindings.u: a label "hp" (the hero's HP as text), a bar "hpbar"
# (ProgressTarget, HP out of max HP), a label "mp" (the hero's MP as digital text)
def bindings_job():
    o = Out().short(0)
    control(o, 4, 'bindings', (10, 390, 260, 80), -14671840, -1, 2, 3)
    control(o, 2, 'hp', (10, 4, 120, 24), 0, -1, 2, font=16)
    control(o, 11, 'hpbar', (10, 32, 240, 16), -10485760, -2084816, 2)
    control(o, 2, 'mp', (140, 4, 110, 24), 0, -12549889, 2, font=16)
    write('ui/bindings.u', o)


# job_events. Actor types after the hero (0) and the door (1): (name, sprite of anim/0.st)
# each gets track anim/<type>.at (one standing frame, bounds reaching below the feet) and one state
EXTRA_TYPES = [('sage', 2), ('patrol', 3)]         # job_events: types 2 and 3
VARIATES = [(1, 0)]                                 # job_events: variate 0 (kind 1: a new game resets it)
RECORDS.append('Sage')                              # job_events: the title of the sage's message
SAGE = (9 * TILE + TILE // 2, 8 * TILE)            # 4 tiles left of the hero's start
PATROL_Y, PATROL_X = 4 * TILE, (432, 560)          # the monster walks between these x on row 4


def events_objects():
    """map/0.ob objects 2 (the sage, that runs map script 1 when the hero is on it) and 3 (the monster,
    that its controller script/3.sc moves): minion units (class 6; the map draws no AbstractUnit);
    baseInfo[1] is the object index (the map draws objects[baseInfo[1]])."""
    sage, patrol = [0] * 28, [0] * 28
    sage[0], sage[1], sage[7], sage[8], sage[10], sage[14], sage[17] = 6, 2, SAGE[0], SAGE[1], 2, 1, 1
    patrol[0], patrol[1], patrol[7], patrol[8], patrol[10], patrol[14], patrol[17] = 6, 3, 496, PATROL_Y, 3, 3, -1
    for info in (sage, patrol):
        info[3:7] = [-HERO_W // 2, -HERO_H + 8, HERO_W, HERO_H]
        info[18], info[24] = 8 | 16, -1
    return [sage, patrol]


def events_scripts():
    """map/0.pa script 1 (the sage's): trigger 0 (the hero on the actor); condition
    GameDataValueCondition (1): short variate, byte op (0 ==), int value; actions TextAction (18, the
    message, dialog ui/20.u), ModifySystemVariate (9): short variate, byte op (1 set), int a, int b;
    GoodsGrantAction (20): short -, short goods, short count; ScriptCallAction (37): int text
    "function, args" -- one after each action to print its result."""
    o = Out().byte(0).byte(1).byte(1).short(0).byte(0).int(0).short(7)
    o.byte(18).short(0).short(RECORDS.index('Sage')).int(-13312).byte(18).byte(0).short(20).short(-1).short(-1)
    o.int(text('Take this, traveller:\na potion for the road.')).short(0)
    o.byte(37).int(text('events_step, message'))
    o.byte(9).short(0).byte(1).int(1).int(0)
    o.byte(37).int(text('events_step, variable'))
    o.byte(20).short(0).short(0).short(2)
    o.byte(37).int(text('events_step, goods'))
    o.byte(37).int(text('events_scriptDone'))
    return [o]


def events_job():
    """script/2.sc: the sage has no rules. script/3.sc the monster's patrol (ClassRegistry ids):
    ValueCondition (1): short actor (-1 itself), byte baseInfo index, byte op (0 ==, 3 >=, 5 <=),
    short value; SetBaseInfoEffect (2): short actor, byte index, byte op (0 add, 1 set), short a, b.
    Turn (baseInfo[14] 2 left, 3 right) at either end, step 2 pixels in the facing direction.
    ui/20.u the sage's message; ui/events.u the guide's form; data/guide.bin (TriggerManager): int
    groups; per group int id, UTF listener, int steps; per step UTF form, short flags (1 control by
    path, 2 exclusive), UTF control, short animation, short state (-1 none), UTF "condition, args",
    int overlay colour, byte mode (0: ends on a touch in the control)."""
    write('script/2.sc', Out().short(0))
    o = Out().short(4)
    for index, op, value, target, set_op, a in ((7, 3, PATROL_X[1], 14, 1, 2), (7, 5, PATROL_X[0], 14, 1, 3),
                                                (14, 0, 3, 7, 0, 2), (14, 0, 2, 7, 0, -2)):
        o.byte(1).byte(1).short(-1).byte(index).byte(op).short(value)
        o.byte(1).byte(2).short(-1).byte(target).byte(set_op).short(a).short(0)
    write('script/3.sc', o)
    white = -1
    message_form('ui/20.u', 'sage', -12285696)
    o = Out().short(0)
    control(o, 4, 'events', (250, 150, 300, 120), -13421756, white, 2, 3)
    control(o, 2, 'caption', (0, 0, 300, 40), 0, white, text('Guide'), font=16, align=1)
    control(o, 2, 'first', (20, 60, 120, 40), -12093492, white, text('First'), font=16, align=1)
    control(o, 2, 'second', (160, 60, 120, 40), -3390396, white, text('Second'), font=16, align=1)
    write('ui/events.u', o)
    o = Out().int(1).int(7).utf('events_guideDone').int(2)
    for name in ('first', 'second'):
        o.utf('events').short(1 | 2).utf(name).short(-1).short(-1).utf('events_guideStep, ' + name)
        o.int(-2147483648 + 0x40000000).byte(0)
    write('data/guide.bin', o)



# job_battle. Actor type 4 (after EXTRA_TYPES), the monster: a TemplateUnit (class 7) of
# unit template 1 (max HP 100, defence 10, XP reward 200: properties 1, 6, 14) in group 1, so the
# hero's attacks (camp mode 0: other groups) hit it. Its track anim/4.at also holds the hero's
# fireball and its burst, which EffectManager plays from data/effect.bin (a projectile's sequences
# must be in a loaded track, i.e. an actor's on the map). Sprite table anim/1.st (atlas anim/2.png):
# monster, dead monster, fireball, burst. The hero's controller (script/0.sc) gets rules 2 and 3:
# when its customData[0] == 1 (or 2; hs_main.js sets it), AddBuffEffect (50) gives it buff 0,
# SkillCastAction (17) fires group 0 frame 0 at the monster (or SkillEffect (6) strikes it), and
# ApplyOperatorEffect (4) sets customData[0] back to 0.
MONSTER_TYPE, MONSTER_AT = 4, (560, 256)
HERO_DATA = [0, 100, 150]  # the hero's customData (job_battle): 0 cast request, 1 XP share %, 2 strike power %


def battle_frame(o, index, delay, bounds, part, boxes=(), death=None):
    """An ActionCommand (see frame()) with boxes [(mask bit, (x, y, w, h))] and, when death is
    given, attack data: hit mode 1, stun 0, hit type 0, status 0, hurt/guard/dodge -1, death
    state, a red hurt tint for 6 frames."""
    o.short(index).short(delay).short(-1).short(-1).byte(1).byte(0 if death is None else 1).byte(0)
    o.short(0).int(-1).int(0)
    for v in bounds: o.short(v)
    o.byte(sum(bit for bit, box in boxes))
    for bit, box in sorted(boxes):
        for v in box: o.short(v)
    if death is not None:
        o.byte(1).short(0).short(0).int(0).short(-1).short(-1).short(-1).short(death).int(-49088).byte(6)
    o.short(1).short(1).short(part).float(bounds[0]).float(bounds[1]).byte(0).bool(False).byte(0)
    o.bool(False).float(0)


def battle_job():
    assert MONSTER_TYPE == 2 + len(EXTRA_TYPES)
    body, ball, burst = (-16, -40, 32, 40), (-8, -8, 16, 16), (-12, -12, 24, 24)
    o = Out().byte(0).bool(True).bool(True).short(4)
    o.short(1); battle_frame(o, 0, 3, body, 0, boxes=[(1, body)])     # 0 standing: mouse box
    o.short(1); battle_frame(o, 0, 3, body, 1)                        # 1 dead
    o.short(1); battle_frame(o, 0, 3, ball, 2, boxes=[(2, ball)], death=11)  # 2 fireball: attack area
    o.short(3)                                                        # 3 burst: 3 frames
    for f in range(3): battle_frame(o, f, 2, burst, 3)
    write('anim/%d.at' % MONSTER_TYPE, o)
    sprites = [((150, 60, 170), 32, 40), ((110, 110, 110), 32, 40), ((255, 140, 0), 16, 16),
               ((255, 230, 60), 24, 24)]
    o, x = Out().short(2).int(len(sprites)), 0
    for colour, w, h in sprites:
        o.short(x).short(0).short(w).short(h)
        x += w
    write('anim/1.st', o)
    def pixel(px, py):
        for colour, w, h in sprites:
            if px < w: return colour + (255,) if py < h else (0, 0, 0, 0)
            px -= w
    write('anim/2.png', png(x, 40, pixel))
    # script/4.sc, the monster's controller: when property 0 (HP) <= 0 (PropertyCondition 2: short
    # id, short property, byte op 5 <=, int value) and it is shown (Condition 6: short id, int flag
    # 16, bool expected): ChildLevelUpAction (8: short target 0 = the hero, short the hero's
    # customData slot of the XP share) adds its property 14 to the hero's XP, FlagEffect (3: short
    # target, byte bit 4, bool set) hides it
    o = Out().short(1).byte(2).byte(2).short(-1).short(0).byte(5).int(0).byte(6).short(-1).int(16).bool(True)
    o.byte(2).byte(8).short(0).short(1).byte(3).short(-1).byte(4).bool(False)
    write('script/%d.sc' % MONSTER_TYPE, o)


def battle_objects():
    info = [0] * 28
    info[0], info[2], info[3:7] = 7, 1, [-16, -40, 32, 40]
    info[1] = 2 + len(events_objects())     # its object index (LevelMap draws objects[baseInfo[1]])
    info[7], info[8] = MONSTER_AT
    info[10], info[12], info[13], info[14], info[17] = MONSTER_TYPE, 1, 1, 2, -1
    info[18], info[24] = 8 | 16 | 64, -1
    return [info]


# data/map.bin, the monster's 12 states (TemplateUnit starts in state 10; 11, the fireball's death
# state, shows sequence 1)
def battle_states(o):
    o.short(12)
    for state in range(12):
        o.short(0).byte(1 if state == 11 else 0).byte(4)
        for direction in range(4): o.short(1 if state == 11 else 0)


# data/effect.bin (EffectManager.load): int group count; per group short frame count; per frame
# short projectile count; per projectile (FrameData.readFrom) short track, short sequence,
# short sequence 2 (+1), byte attack kind, byte motion type (0 straight), int power, short x, y
# offset, short speed, short direction (degrees, without a target), short x, y acceleration
# (1/1000), short start delay, short flags low (2: the animation's end does not end it), high,
# short sequence 3 (+1), byte hit property, int added to it, int end frame (-1 none), byte layer,
# 3 x (bool + child: short flags, short group, short frame, short actor type + 1), then the hit,
# dodge and block effect lists (Effect.readAll: int n + n x (byte tag, fields)).
# Group 0 frame 0: the fireball (power 30, speed 10); a hit adds buff 1 to the target (AddBuffEffect,
# tag 1: short buff, bool force, int duration (negative: literal), short level) and spawns frame 1,
# the burst, which ends with its animation.
def battle_effects():
    o = Out().int(1).short(2)
    o.short(1).short(MONSTER_TYPE).short(2).short(0).byte(0).byte(0).int(30).short(0).short(0)
    o.short(10).short(0).short(0).short(0).short(0).short(2).short(0).short(0).byte(0).int(0).int(60).byte(0)
    o.bool(True).short(0).short(0).short(1).short(0).bool(False).bool(False)
    o.int(1).byte(1).short(1).bool(True).int(-40).short(-1).int(0).int(0)
    o.short(1).short(MONSTER_TYPE).short(3).short(0).byte(0).byte(0).int(0).short(0).short(0)
    o.short(0).short(0).short(0).short(0).short(0).short(0).short(0).short(0).byte(0).int(0).int(30).byte(0)
    o.bool(False).bool(False).bool(False).int(0).int(0).int(0)
    write('data/effect.bin', o)


# GameData buffs: table (byte n + n x (byte property, bool percent, int base, int growth)), int
# group, byte stack mode, bool stackable, int interval, int turn limit, 3 x byte 0 (no effects).
# Buff 0 (the hero's): attack (property 5) +40; buff 1 (the fireball's hit): defence (6) -10.
def battle_buffs(o):
    o.short(2)
    for prop, value, group in ((5, 40, 0), (6, -10, 1)):
        o.byte(1).byte(prop).bool(False).int(value).int(0)
        o.int(group).byte(0).bool(False).int(0).int(-1).byte(0).byte(0).byte(0)


# unit template 1 (the monster): kind 0, 4 effect slots (its damage numbers), levels 0-10, the
# curves' constant terms give max HP 100, defence 10, property 14 (its XP reward) 200
def battle_template(o):
    o.byte(0).short(4).short(0).short(10)
    for prop in range(39): o.int(0).int(999999)
    o.byte(3)
    for prop, value in ((1, 100), (6, 10), (14, 200)):
        o.byte(prop).byte(6)
        for c in (value, 0, 0, 0, 0, 999999): o.float(c)


# the hero's rule 2 (script/0.sc): SlotCondition (5): short id, short slot, byte op 0 (==), int 1;
# AddBuffEffect (50): short target -1 (itself), short buff 0, bool force, int duration (-24:
# literal 24), short level (-1: 1); SkillCastAction (17): short caster -1, byte camp mode 0, short
# source, byte type 0, byte value mode 0, short group 0, short frame 0, short target (the monster's
# type), short flags 49 (1: + the caster's attack, 16: dodgeable, 32: defence counts), short 0,
# int max targets 1, bool false, short -1, byte 0, short 0, byte 0, byte 0, short 0, short 0;
# ApplyOperatorEffect (4): short target -1, short slot 0, byte op 1 (set), int 0, int 0.
# Rule 3 (customData[0] == 2) strikes with SkillEffect (6) instead: short source -1, byte damage
# type 0 (attack: property 5), short power slot 2 (% of attack), byte 0, short skill 0 (none),
# short 0, short flags 2 (defence counts), short effect flags 2 (targeted), short target (the
# monster's type), int 0, rect 0,0,0,0; its attack data: short stun 0, short hit type 0, short
# status 0, int hurt tint, byte tint frames, byte 1 + short per state: hurt -1, guard -1, death 11,
# dodge -1; then 3 empty effect lists
def battle_rule(o):
    for cast in (1, 2):
        o.byte(1).byte(5).short(-1).short(0).byte(0).int(cast).byte(3)
        o.byte(50).short(-1).short(0).bool(True).int(-24).short(-1)
        if cast == 1:
            o.byte(17).short(-1).byte(0).short(0).byte(0).byte(0).short(0).short(0).short(MONSTER_TYPE)
            o.short(1 | 16 | 32).short(0).int(1).bool(False).short(-1).byte(0).short(0).byte(0).byte(0).short(0).short(0)
        else:
            o.byte(6).short(-1).byte(0).short(2).byte(0).short(0).short(0).short(2).short(2).short(MONSTER_TYPE)
            o.int(0).short(0).short(0).short(0).short(0).short(0).short(0).short(0).int(-49088).byte(6)
            for state in (-1, -1, 11, -1): o.byte(1).short(state)
            o.int(0).int(0).int(0)
        o.byte(4).short(-1).short(0).byte(1).int(0).int(0)
    return o



# job_services: res/sound/hit.wav, 50 ms of silence (8 kHz, 8 bit, mono) for
# createSound; the silent audio stand-in reads its length
def services_job():
    import io, wave
    b = io.BytesIO()
    with wave.open(b, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes([128]) * 400)
    write('res/sound/hit.wav', b.getvalue())


# job_save: system variate 1, kind 0 (kept in the system record ".a"): hs_main counts
# the runs in it
def save_job():
    VARIATES.append((0, 0))


# job_inventory. GameData goods and equipment; an item: UTF name, int price, short icon,
# byte n + n x (byte type 0 equipment/1 goods, short id) = what it is a material of, byte n + n
# recipes making it, byte n + n recipes decomposing it; recipe: int money, byte n + n x (byte type,
# short id, int count). Goods: + int order id, ints[] properties added per use (Potion: HP +30;
# Ether is only a material). Equipment (both for slot type 0): + byte type, int level needed,
# int order id, int score, ints[] property bonuses (5 attack, 1 max HP). The Iron sword is made
# of a Wooden sword and 2 Ethers (free) and decomposes, for 30 money, into a Wooden sword and an Ether.
GOODS_USE = [[30], []]
GOODS_MATERIAL_OF = [[], [(0, 1)]]
def inventory_items(o):
    o.short(len(GOODS))
    for id, ((name, price), props, refs) in enumerate(zip(GOODS, GOODS_USE, GOODS_MATERIAL_OF)):
        inventory_item(o, name, price, refs, [], [])
        o.int(id).ints(props)           # order id: the goods' id
    o.short(2)
    inventory_item(o, 'Wooden sword', 40, [(0, 1)], [], [])
    o.byte(0).int(1).int(0).int(5).ints([0, 0, 0, 0, 0, 5])
    parts = [(0, 0, 1), (1, 1, 2)]
    inventory_item(o, 'Iron sword', 200, [], [(0, parts)], [(30, [(0, 0, 1), (1, 1, 1)])])
    o.byte(0).int(2).int(1).int(12).ints([0, 20, 0, 0, 0, 12])


def inventory_item(o, name, price, refs, make, undo):
    o.utf(name).int(price).short(-1).byte(len(refs))
    for kind, id in refs: o.byte(kind).short(id)
    for recipes in (make, undo):
        o.byte(len(recipes))
        for money, parts in recipes:
            o.int(money).byte(len(parts))
            for kind, id, count in parts: o.byte(kind).short(id).int(count)


if __name__ == '__main__':
    world_header()
    tiles()
    tile_map(0, door=(20, 7))
    tile_map(1, floor=2, cols=40)     # job_scene: wider than the screen, the camera follows the hero
    scene_scripts(0, (1, 12 * TILE + TILE // 2, 8 * TILE, 1, 1), extra=events_scripts())
    scene_scripts(1)
    scene_objects(0, 12 * TILE + TILE // 2, 8 * TILE, door=(20 * TILE + TILE // 2, 8 * TILE),
                  extra=events_objects() + battle_objects())
    scene_objects(1, 12 * TILE + TILE // 2, 8 * TILE)
    tables()
    animations()
    save_job()                      # before game_data: its system variate
    game_data()
    services_job()
    controllers()
    forms()
    forms_job()
    events_job()
    bindings_job()
    battle_job()
    text_table()                    # last: the jobs' data functions add their texts first
