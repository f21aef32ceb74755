// Sample Symbian application of the stand-in SDKs
#include "sample.h"

GLDEF_C TInt E32Main()
	{
	return KErrNone;
	}
