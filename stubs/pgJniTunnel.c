/*
 * Stands in for the native P2P tunnel library libpgJniTunnel.so and the servers behind it, which
 * can't be had here. It keeps its state in memory and connects nowhere: Start logs in at once.
 * It has only the natives of com.briletor.tunnel.android.pgJniTunnel that the plugin's jobs reach,
 * answers in that class's PG_TUNNEL_ERROR_* and PG_TUNNEL_STA_LOGIN_* codes, and raises its
 * PG_TUNNEL_EVENT_* events through the callback's EventProc(int, String).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PG_TUNNEL_ERROR_OK 0
#define PG_TUNNEL_ERROR_BADPARAM -2
#define PG_TUNNEL_ERROR_BADSTATUS -6
#define PG_TUNNEL_ERROR_NOLOGIN -10
#define PG_TUNNEL_ERROR_OPENED -15
#define PG_TUNNEL_ERROR_EXIST -17
#define PG_TUNNEL_ERROR_NOEXIST -18
#define PG_TUNNEL_ERROR_NOSPACE -19

#define PG_TUNNEL_STA_LOGIN_SUCCESS 0
#define PG_TUNNEL_STA_LOGIN_LOGOUTED 11

#define PG_TUNNEL_EVENT_LOGIN 2
#define PG_TUNNEL_EVENT_LOGOUT 3
#define PG_TUNNEL_EVENT_CONNECT_ADD 8
#define PG_TUNNEL_EVENT_CONNECT_DELETE 9

#define PG_TUNNEL_CNNT_Local 0x0081
#define PG_TUNNEL_CONTROL_LOGIN_NOW 0
#define PG_TUNNEL_GET_STA_LOGIN 0

#define TEXT_SIZE 256
#define CONNECT_MAX 128

typedef struct {
	int bUsed;
	char sPeerID[TEXT_SIZE];
	int iType;
	int iEncrypt;
	char sListenAddr[TEXT_SIZE];
	char sRemoteAddr[TEXT_SIZE];
} Connect;

static char *s_sCfgParam;
static jobject s_objCallback;
static int s_bStarted;
static int s_iStatus = PG_TUNNEL_STA_LOGIN_LOGOUTED;
static char s_sSelf[TEXT_SIZE];
static Connect s_aConnect[CONNECT_MAX];

/* Copies a Java string (null as "") into sOut. */
static void StrGet(JNIEnv *env, jstring jStr, char *sOut, size_t uSize)
{
	const char *sUtf;

	sOut[0] = '\0';
	if (jStr == NULL)
		return;
	sUtf = (*env)->GetStringUTFChars(env, jStr, NULL);
	snprintf(sOut, uSize, "%s", sUtf);
	(*env)->ReleaseStringUTFChars(env, jStr, sUtf);
}

/* Copies the value of the first "(sKey){...}" in sText, braces balanced, into sOut; 0 when there is none. */
static int CfgValue(const char *sText, const char *sKey, char *sOut, size_t uSize)
{
	char sTag[TEXT_SIZE];
	const char *pBegin, *p;
	int iDepth = 1;

	snprintf(sTag, sizeof(sTag), "(%s){", sKey);
	pBegin = strstr(sText, sTag);
	if (pBegin == NULL)
		return 0;
	pBegin += strlen(sTag);
	for (p = pBegin; *p != '\0'; p++) {
		if (*p == '{')
			iDepth++;
		else if (*p == '}' && --iDepth == 0)
			break;
	}
	if (iDepth != 0)
		return 0;
	snprintf(sOut, uSize, "%.*s", (int)(p - pBegin), pBegin);
	return 1;
}

static void SetStr(JNIEnv *env, jobject obj, const char *sField, const char *sValue)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID fid = (*env)->GetFieldID(env, cls, sField, "Ljava/lang/String;");
	jstring jValue = (*env)->NewStringUTF(env, sValue);

	(*env)->SetObjectField(env, obj, fid, jValue);
	(*env)->DeleteLocalRef(env, jValue);
	(*env)->DeleteLocalRef(env, cls);
}

static void SetInt(JNIEnv *env, jobject obj, const char *sField, int iValue)
{
	jclass cls = (*env)->GetObjectClass(env, obj);

	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, sField, "I"), iValue);
	(*env)->DeleteLocalRef(env, cls);
}

static void EventRaise(JNIEnv *env, int iEvent, const char *sParam)
{
	jclass cls;
	jstring jParam;

	if (s_objCallback == NULL)
		return;
	cls = (*env)->GetObjectClass(env, s_objCallback);
	jParam = (*env)->NewStringUTF(env, sParam);
	(*env)->CallVoidMethod(env, s_objCallback,
		(*env)->GetMethodID(env, cls, "EventProc", "(ILjava/lang/String;)V"), iEvent, jParam);
	(*env)->DeleteLocalRef(env, jParam);
	(*env)->DeleteLocalRef(env, cls);
}

/* The connect of that peer, or at that listen address, where the other is NULL; NULL when there is none. */
static Connect *ConnectFind(const char *sPeerID, const char *sListenAddr)
{
	int i;

	for (i = 0; i < CONNECT_MAX; i++) {
		if (!s_aConnect[i].bUsed)
			continue;
		if (sPeerID != NULL ? strcmp(s_aConnect[i].sPeerID, sPeerID) == 0 : strcmp(s_aConnect[i].sListenAddr, sListenAddr) == 0)
			return &s_aConnect[i];
	}
	return NULL;
}

static void ConnectEvent(JNIEnv *env, int iEvent, const Connect *pConnect)
{
	char sParam[TEXT_SIZE * 2];

	snprintf(sParam, sizeof(sParam), "(PeerID){%s}(ClientAddr){%s}", pConnect->sPeerID, pConnect->sListenAddr);
	EventRaise(env, iEvent, sParam);
}

static void Login(JNIEnv *env)
{
	char sParam[TEXT_SIZE * 2];

	s_iStatus = PG_TUNNEL_STA_LOGIN_SUCCESS;
	snprintf(sParam, sizeof(sParam), "(Self){%s}", s_sSelf);
	EventRaise(env, PG_TUNNEL_EVENT_LOGIN, sParam);
}

/* Reads the whole file at sPath; NULL when it can't be read. */
static char *FileLoad(const char *sPath)
{
	FILE *pFile = fopen(sPath, "rb");
	char *sText = NULL;
	long lSize;

	if (pFile == NULL)
		return NULL;
	if (fseek(pFile, 0, SEEK_END) == 0 && (lSize = ftell(pFile)) >= 0 && fseek(pFile, 0, SEEK_SET) == 0) {
		sText = malloc(lSize + 1);
		if (sText != NULL)
			sText[fread(sText, 1, lSize, pFile)] = '\0';
	}
	fclose(pFile);
	return sText;
}

JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_SetCfgParam(JNIEnv *env, jclass cls, jstring sParam)
{
	const char *sUtf;

	if (sParam == NULL || (*env)->GetStringUTFLength(env, sParam) == 0)
		return PG_TUNNEL_ERROR_BADPARAM;
	sUtf = (*env)->GetStringUTFChars(env, sParam, NULL);
	free(s_sCfgParam);
	s_sCfgParam = strdup(sUtf);
	(*env)->ReleaseStringUTFChars(env, sParam, sUtf);
	return PG_TUNNEL_ERROR_OK;
}

JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_CallbackSet(JNIEnv *env, jclass cls, jobject Proc)
{
	if (s_objCallback != NULL)
		(*env)->DeleteGlobalRef(env, s_objCallback);
	s_objCallback = (Proc != NULL) ? (*env)->NewGlobalRef(env, Proc) : NULL;
	return PG_TUNNEL_ERROR_OK;
}

JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_Start(JNIEnv *env, jclass cls, jstring sParam, jstring sConfig)
{
	char sCfgPath[TEXT_SIZE], sSysInfo[TEXT_SIZE * 4], sDevID[TEXT_SIZE];
	char *sCfg;
	char sPrefix[TEXT_SIZE], sDomain[TEXT_SIZE];
	int iError = PG_TUNNEL_ERROR_OK;
	size_t uSize;

	if (s_bStarted)
		return PG_TUNNEL_ERROR_OPENED;
	StrGet(env, sParam, sCfgPath, sizeof(sCfgPath));
	StrGet(env, sConfig, sSysInfo, sizeof(sSysInfo));
	if (sCfgPath[0] != '\0')
		sCfg = FileLoad(sCfgPath);
	else
		sCfg = (s_sCfgParam != NULL) ? strdup(s_sCfgParam) : NULL;
	if (sCfg == NULL)
		return PG_TUNNEL_ERROR_BADPARAM;
	uSize = strlen(sCfg) + 1;
	char sAccount[uSize];
	if (!CfgValue(sSysInfo, "DevID", sDevID, sizeof(sDevID)) || sDevID[0] == '\0')
		iError = PG_TUNNEL_ERROR_BADPARAM;
	else if (CfgValue(sCfg, "AccountCode", sAccount, uSize)) {
		if (!CfgValue(sAccount, "Prefix", sPrefix, sizeof(sPrefix)))
			sPrefix[0] = '\0';
		if (!CfgValue(sAccount, "Domain", sDomain, sizeof(sDomain)))
			sDomain[0] = '\0';
		snprintf(s_sSelf, sizeof(s_sSelf), "%s%s@%s", sPrefix, sDevID, sDomain);
	}
	else if (!CfgValue(sCfg, "AccountPass", sAccount, uSize)
		|| !CfgValue(sAccount, "User", s_sSelf, sizeof(s_sSelf)))
		iError = PG_TUNNEL_ERROR_BADPARAM;
	free(sCfg);
	if (iError != PG_TUNNEL_ERROR_OK)
		return iError;
	s_bStarted = 1;
	Login(env);
	return PG_TUNNEL_ERROR_OK;
}

JNIEXPORT void JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_Stop(JNIEnv *env, jclass cls)
{
	char sParam[TEXT_SIZE * 2];

	memset(s_aConnect, 0, sizeof(s_aConnect));
	s_bStarted = 0;
	s_iStatus = PG_TUNNEL_STA_LOGIN_LOGOUTED;
	snprintf(sParam, sizeof(sParam), "(Self){%s}", s_sSelf);
	EventRaise(env, PG_TUNNEL_EVENT_LOGOUT, sParam);
}

JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_Control(JNIEnv *env, jclass cls, jint iType, jstring sUserID)
{
	if (iType != PG_TUNNEL_CONTROL_LOGIN_NOW)
		return PG_TUNNEL_ERROR_BADPARAM;
	if (!s_bStarted)
		return PG_TUNNEL_ERROR_BADSTATUS;
	Login(env);
	return PG_TUNNEL_ERROR_OK;
}

JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_StatusGet(JNIEnv *env, jclass cls, jint iType, jobject Info)
{
	if (iType != PG_TUNNEL_GET_STA_LOGIN)
		return PG_TUNNEL_ERROR_BADPARAM;
	SetInt(env, Info, "iStatus", s_iStatus);
	return PG_TUNNEL_ERROR_OK;
}

/* The plugin passes (session, peer ID, type, encrypt, listen address, remote address, out). */
JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_ConnectAdd(JNIEnv *env, jclass cls,
	jstring sSession, jstring sPeerID, jint iType, jint iEncrypt, jstring sListenAddr, jstring sRemoteAddr, jobject Info)
{
	Connect oConnect;
	int i;

	if (s_iStatus != PG_TUNNEL_STA_LOGIN_SUCCESS)
		return PG_TUNNEL_ERROR_NOLOGIN;
	memset(&oConnect, 0, sizeof(oConnect));
	StrGet(env, sPeerID, oConnect.sPeerID, sizeof(oConnect.sPeerID));
	StrGet(env, sListenAddr, oConnect.sListenAddr, sizeof(oConnect.sListenAddr));
	StrGet(env, sRemoteAddr, oConnect.sRemoteAddr, sizeof(oConnect.sRemoteAddr));
	if (oConnect.sPeerID[0] == '\0' || oConnect.sListenAddr[0] == '\0')
		return PG_TUNNEL_ERROR_BADPARAM;
	if (ConnectFind(NULL, oConnect.sListenAddr) != NULL)
		return PG_TUNNEL_ERROR_EXIST;
	for (i = 0; i < CONNECT_MAX && s_aConnect[i].bUsed; i++)
		;
	if (i == CONNECT_MAX)
		return PG_TUNNEL_ERROR_NOSPACE;
	oConnect.bUsed = 1;
	oConnect.iType = iType;
	oConnect.iEncrypt = iEncrypt;
	s_aConnect[i] = oConnect;
	SetStr(env, Info, "sClientAddr", oConnect.sListenAddr);
	ConnectEvent(env, PG_TUNNEL_EVENT_CONNECT_ADD, &oConnect);
	return PG_TUNNEL_ERROR_OK;
}

JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_ConnectLocalQuery(JNIEnv *env, jclass cls, jstring sClientAddr, jobject Info)
{
	char sAddr[TEXT_SIZE];
	Connect *pConnect;

	StrGet(env, sClientAddr, sAddr, sizeof(sAddr));
	pConnect = ConnectFind(NULL, sAddr);
	if (pConnect == NULL)
		return PG_TUNNEL_ERROR_NOEXIST;
	SetStr(env, Info, "sPeerID", pConnect->sPeerID);
	SetInt(env, Info, "iType", pConnect->iType);
	SetInt(env, Info, "iEncrypt", pConnect->iEncrypt);
	SetStr(env, Info, "sListenAddr", pConnect->sListenAddr);
	SetStr(env, Info, "sClientAddr", pConnect->sListenAddr);
	return PG_TUNNEL_ERROR_OK;
}

/* Deletes the connect at sClientAddr, or every connect when it is empty. */
JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_ConnectLocalDelete(JNIEnv *env, jclass cls, jstring sSession, jstring sClientAddr)
{
	char sAddr[TEXT_SIZE];
	int i, iDeleted = 0;

	StrGet(env, sClientAddr, sAddr, sizeof(sAddr));
	for (i = 0; i < CONNECT_MAX; i++) {
		if (s_aConnect[i].bUsed && (sAddr[0] == '\0' || strcmp(s_aConnect[i].sListenAddr, sAddr) == 0)) {
			s_aConnect[i].bUsed = 0;
			iDeleted++;
			ConnectEvent(env, PG_TUNNEL_EVENT_CONNECT_DELETE, &s_aConnect[i]);
		}
	}
	return (iDeleted > 0) ? PG_TUNNEL_ERROR_OK : PG_TUNNEL_ERROR_NOEXIST;
}

JNIEXPORT jint JNICALL Java_com_briletor_tunnel_android_pgJniTunnel_PeerInfoGet(JNIEnv *env, jclass cls, jstring sPeerID, jobject Peer)
{
	char sPeer[TEXT_SIZE];
	Connect *pConnect;

	StrGet(env, sPeerID, sPeer, sizeof(sPeer));
	pConnect = ConnectFind(sPeer, NULL);
	if (pConnect == NULL)
		return PG_TUNNEL_ERROR_NOEXIST;
	SetStr(env, Peer, "sPeerID", pConnect->sPeerID);
	SetInt(env, Peer, "iType", PG_TUNNEL_CNNT_Local);
	SetStr(env, Peer, "sAddrLocal", pConnect->sListenAddr);
	SetStr(env, Peer, "sAddrRemote", pConnect->sRemoteAddr);
	SetStr(env, Peer, "sPrivateRemote", "");
	SetStr(env, Peer, "sTunnelLocal", pConnect->sListenAddr);
	SetStr(env, Peer, "sTunnelRemote", pConnect->sRemoteAddr);
	return PG_TUNNEL_ERROR_OK;
}
