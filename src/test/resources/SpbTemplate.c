#include "SpbTemplate.h"
// 构件函数代码
