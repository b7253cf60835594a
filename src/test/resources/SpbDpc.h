#ifndef _SPBDPC_H_
#define _SPBDPC_H_
typedef struct
{
	unsigned int uiLen; //长度
	float *pBuf[4];
	int iMode : 3;
} DpcCfg;

struct DpcState {
	int iCnt;
	/* 名称，
	 * 以'\0'结尾 */
#ifdef DPC_NAME
	char* pName;
#endif
};
/**
 * [CBase144] |pIn                      |float*                   |I                   |
 * [CBase144] |pCfg                     |DpcCfg *                 |I                   |
 * [CBase144] |pState                   |DpcState*                |IO                  |
 * [CBase144] |pOut                     |float*                   |O                   |
 **/
#endif
