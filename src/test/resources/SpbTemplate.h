#ifndef _SPBTEMPLATE_H_
#define _SPBTEMPLATE_H_
#include "SpbTemplateDef.h"
/**
 * [CBase143]
 * 函数功能：
 * [CBase144] |参数名 |类型 |I/O |
 **/
// 对外开放构件函数说明
#endif
