"""Packs the ride tracks TrackLoader.load reads: resources 851968, 917504, 983040, 1048576
(TrackLoader.streamIds), 33 tracks each; track n is stream n // 33, slot n % 33.
Tracks 0..98 are the levels (11 * world + level), track 99 (stream 3, slot 0) is the ride of
state 64; the other 32 slots of stream 3 repeat it.

Stream:  byte (unused), 33 ints (slot i: bytes to skip from the end of that int to track i), tracks.
Track:   short N; N points (byte flags, byte dx, byte dy: steps of 3 px, dy > 0 rises);
         short M; M objects (short segment, byte fraction/256 along it, byte type [, byte row]).
Point flags apply to the segment that ends at the point: 1 gap (not drawn, the train falls
through it), 2 orange rail (jump ramp), 4 blue rail (landing), 8 checkpoint.
Object types: 1 launch gate, 2 start flag, 3 finish flag, 9..15 pickups (SquadUnit kind
type-9, followed by the row above the track): 9 boost, 10 coin, 11 bag, 12 grip,
13 shield, 14 low gravity (15, the gap jump, is not placed: its launch needs a landing these
tracks lack). Every level has grip (12) and a gate before its last drop; track 99 has only hills.
Tracks are made from the level number alone, long enough to carry the level's par
(Tables.lengths, in points: a coin is one, a bag ten), whose coins and bags add up to it, and harder
as the number grows.
"""
import math
import struct

GAP, RAMP, LAND, CHECK = 1, 2, 4, 8
PARS = [30, 37, 36, 36, 30, 31, 30, 31, 32, 31, 44, 36, 36, 26, 29, 24, 40, 45, 47, 44, 45, 40, 30,
        25, 33, 31, 31, 24, 41, 46, 43, 47, 48, 41, 40, 46, 45, 44, 38, 45, 44, 44, 44, 40, 47, 48,
        41, 40, 45, 46, 47, 51, 40, 41, 41, 44, 42, 48, 43, 44, 42, 42, 42, 41, 36, 46, 43, 41, 42,
        41, 36, 41, 48, 40, 46, 42, 48, 38, 36, 44, 42, 47, 33, 39, 35, 50, 42, 36, 49, 46, 35, 48,
        48, 42, 42, 38, 40, 48, 34]  # Tables.lengths


class Track:
    def __init__(self):
        self.pts, self.objs = [], []

    def seg(self, dx, dy, flag=0, coins=0):
        """A segment of dx, dy pixels (dy > 0 rises), with `coins` coins on it."""
        n = max(1, int(max(abs(dx), abs(dy)) // 381) + 1)
        for i in range(n):
            s = len(self.pts)
            self.pts.append((flag, round(dx / 3 / n), round(dy / 3 / n)))
            for c in range(coins):
                self.obj(10, (2 * c + 1) * 128 // coins, s)

    def obj(self, kind, frac=128, s=None, row=0):
        self.objs.append((len(self.pts) if s is None else s, frac, kind, row))

    def flat(self, n, coins=2):
        for _ in range(n):
            self.seg(90, 0, 0, coins)

    def hill(self, h, coins=1):
        """A hump rounded enough (crest radius ~220 px) to keep a train at 4 px a step on it."""
        w = (110 * h) ** .5
        for k in (.6, .4, -.4, -.6):
            self.seg(w, h * k, 0, coins)

    def jump(self, gap, ramp, land):
        """A ramp, a gap on the line of the landing slope, the landing slope, its outrun."""
        self.seg(60, ramp / 2, RAMP)
        self.seg(60, ramp / 2, RAMP)
        self.seg(3, 0, RAMP)  # a short lip: a sharp edge throws the train off the ramp
        self.seg(15, -10)
        self.seg(gap, -gap * .7, GAP)
        for _ in range(3):
            self.seg(land / 3, -land * .27, LAND, 1)
        self.seg(100, -40, 0, 1)

    def drop(self, h):
        """A drop of h px: slopes of 12, 26, 40.. 40, 26, 12 degrees, 60 px each (crest radius ~250 px)."""
        m = max(0, round((h - 78) / 38.6))
        for a in (.21, .45) + (.7,) * m + (.45, .21):
            self.seg(60 * math.cos(a), -60 * math.sin(a), 0, 1)

    def pack(self):
        out = struct.pack('>h', len(self.pts)) + b''.join(struct.pack('>Bbb', *p) for p in self.pts)
        out += struct.pack('>h', len(self.objs))
        for s, frac, kind, row in self.objs:
            out += struct.pack('>hBB', s, frac, kind) + (struct.pack('>b', row) if kind >= 9 else b'')
        return out


def level(n):
    """Track n: flat start, features (hills, jumps, drops) that grow with n, a gate, the finish."""
    t = Track()
    demo = n >= len(PARS)
    par = PARS[n] if not demo else 30
    t.obj(2, 0)
    t.flat(3)
    feats = 4 + (n % 11) // 3 + (0 if demo else n // 22)
    helpers = (9, 13, 11, 14)
    for i in range(feats):
        kind = 'h' if demo else 'hjd'[(i + n) % 3]
        if i == feats // 2:
            t.seg(90, 0, CHECK, 1)
        if i == feats - 1 and not demo:
            t.obj(12, 64)  # grip: for the drop after the gate (no gap follows)
            t.flat(2)
            t.obj(1, 128)  # the launch gate
            t.flat(2, 1)
            kind = 'd'
        if kind == 'h':
            t.hill(40 + n // 2 + 15 * (i % 2))
        elif kind == 'j':
            t.jump(40 + n // 2, 40 + n // 3, 360)
        else:
            t.drop(80 + 2 * n)
        t.flat(2)
        if i % 3 == 1 and n < 90:
            t.obj(helpers[(n + i) % 4], 128, len(t.pts) - 1)
    # enough coins for the par, whatever the features gave
    coins = sum(1 for o in t.objs if o[2] == 10)
    t.flat(max(0, (par + 6 - coins + 1) // 2))
    t.obj(3, 128)
    t.flat(2, 0)
    # the coins and bags add up to the par, the top score the stars count on: the coins it takes are
    # spread over the slots, the others left empty
    slots = [i for i, o in enumerate(t.objs) if o[2] == 10]
    keep = par - 10 * sum(1 for o in t.objs if o[2] == 11)
    empty = set(slots) - set(slots[i * len(slots) // keep] for i in range(keep))
    t.objs = [o for i, o in enumerate(t.objs) if i not in empty]
    return t.pack()


def stream(tracks):
    """byte, 33 skip ints, the tracks (TrackLoader.load: read(), skip(4 * slot), skip(readInt()))."""
    out, pos = bytearray(b'\0'), 0
    for i, tr in enumerate(tracks):
        out += struct.pack('>i', 4 * (32 - i) + pos)
        pos += len(tr)
    return bytes(out) + b''.join(tracks)


def sections(src):
    tracks = [level(n) for n in range(100)] + [level(99)] * 32
    return {(13 + s) << 16: stream(tracks[33 * s:33 * s + 33]) for s in range(4)}
