# 1 "x.h"
typedef unsigned char Uint8;
typedef unsigned short Uint16;
typedef unsigned long Uint32;
typedef int Int32;

typedef struct {
    Uint32 primId;
    Uint16 length;
    Uint16 sender;
} Puf_PrimHdr;

enum Foo_Mode {
    FOO_MODE_IDLE,
    FOO_MODE_RUN = 4,
    FOO_MODE_STOP
};
typedef Uint8 Foo_Mode;

typedef union {
    Uint32 word;
    Uint8 bytes[4];
} Foo_Data;

typedef struct {
    Uint16 x;
    Uint16 y;
} Foo_Point;

typedef struct {
    Puf_PrimHdr hdr;
    Foo_Mode mode;
    Foo_Point origin;
    Foo_Data data;
    Int32 values[FOO_MODE_STOP];
} Foo_StartReq;

typedef struct {
    Puf_PrimHdr hdr;
    Uint8 reason;
} Foo_StopReq;

typedef struct {
    Puf_PrimHdr hdr;
    Int32 status;
} Foo_StartCnf;

typedef struct {
    Uint32 count;
    Uint8 level;
} Foo_Stats;

$remote$ Int32 foo_setLevel(Uint8 level, $inout$ Uint32 *count);
