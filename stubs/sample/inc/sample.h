// Sample Symbian application of the stand-in SDKs
#ifndef SAMPLE_H
#define SAMPLE_H

#include <e32std.h>

#endif
