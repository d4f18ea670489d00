/*
 * Stand-in for libcowork, the absent native part of the video-witness SDK (capture, rendering and the
 * video-witness centre) behind com.selmelin.cowork.AxIMAndroidAPI. It answers every native method and
 * plays the centre: the server list (757) for GetAgentaudioserverList, then for StartAgent login (2),
 * the queue (663), the room and agent (670), the video connection (690), the witness verdict (672) and
 * the end of the service (671). The messages go to AxIMAndroidAPI.OnStateMessage synchronously, on the
 * Java worker thread that AxIMAndroidAPI makes for each call; ids and verdict come from the calls' values.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int in_service;
static int sessions;
static char customer_info[4096];
static char list_userid[256];
static char server_list[1024];
static const int capabilities[][3] = {{320, 240, 15}, {352, 288, 15}, {640, 480, 15}};

static void copy(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *c;

	buf[0] = 0;
	if (s == NULL)
		return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void send(JNIEnv *env, jobject api, const char *msg, int code, int sub_code)
{
	jmethodID m;
	jstring s;

	if ((*env)->ExceptionCheck(env))
		return;
	m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, api), "OnStateMessage", "(Ljava/lang/String;II)V");
	s = (*env)->NewStringUTF(env, msg);
	(*env)->CallVoidMethod(env, api, m, s, code, sub_code);
	(*env)->DeleteLocalRef(env, s);
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jNativeInit(JNIEnv *env, jobject api, jobject context)
{
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jShowRemoteRenderer(JNIEnv *env, jobject api, jobject view, jboolean is_windows)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jSetCameraDeviceName(JNIEnv *env, jobject api, jstring name)
{
	return 0;
}

static jfieldID field(JNIEnv *env, jclass c, const char *name)
{
	return (*env)->GetFieldID(env, c, name, "I");
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jSetCaptureCapability(JNIEnv *env, jobject api, jobject cap, jboolean fixed)
{
	return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jGetCaptureCapabilities(JNIEnv *env, jobject api)
{
	jclass c = (*env)->FindClass(env, "org/webrtc/videoengine/CaptureCapabilityAndroid");
	jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
	int n = sizeof(capabilities) / sizeof(capabilities[0]), i;
	jobjectArray a = (*env)->NewObjectArray(env, n, c, NULL);

	for (i = 0; i < n; i++) {
		jobject cap = (*env)->NewObject(env, c, init);
		(*env)->SetIntField(env, cap, field(env, c, "width"), capabilities[i][0]);
		(*env)->SetIntField(env, cap, field(env, c, "height"), capabilities[i][1]);
		(*env)->SetIntField(env, cap, field(env, c, "maxFPS"), capabilities[i][2]);
		(*env)->SetObjectArrayElement(env, a, i, cap);
		(*env)->DeleteLocalRef(env, cap);
	}
	return a;
}

/* The recording servers the centre offers a user: "name;host;port&" each. */
JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jGetAgentaudioserverList(JNIEnv *env, jobject api, jstring server, jint port, jstring userid)
{
	char host[256];

	copy(env, server, host, sizeof(host));
	copy(env, userid, list_userid, sizeof(list_userid));
	snprintf(server_list, sizeof(server_list), "rec1.%s;%s;%d&rec2.%s;%s;%d&", host, host, port + 1, host, host, port + 2);
	send(env, api, server_list, 757, 2);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jSetCustomerInfo(JNIEnv *env, jobject api, jstring info)
{
	copy(env, info, customer_info, sizeof(customer_info));
	return 0;
}

/* What the witness agent checks; NULL when the witness passes. */
static const char *refusal(const char *userid, const char *username, const char *audio_server)
{
	char entry[300], list[1100];
	const char *mobile = strstr(customer_info, "<mobileNo>");

	snprintf(entry, sizeof(entry), "&%s;", audio_server);
	snprintf(list, sizeof(list), "&%s", server_list);
	if (strcmp(userid, list_userid) != 0 || strstr(list, entry) == NULL)
		return "录制服务器不可用";
	if (username[0] == 0)
		return "客户姓名为空";
	if (mobile == NULL || mobile[10] == '<')
		return "客户手机号为空";
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jStartAgent(JNIEnv *env, jobject api, jstring server, jint port,
		jstring question_ex, jstring username, jstring userid, jstring work_group, jstring info,
		jstring audio_server_domain, jstring rotate)
{
	char host[256], branch[256], name[256], user[256], group[256], audio[256], room[300], msg[2048];
	char *domain;
	const char *reason, *c;
	unsigned long agent = 0;

	copy(env, server, host, sizeof(host));
	copy(env, question_ex, branch, sizeof(branch));
	copy(env, username, name, sizeof(name));
	copy(env, userid, user, sizeof(user));
	copy(env, work_group, group, sizeof(group));
	copy(env, info, customer_info, sizeof(customer_info));
	copy(env, audio_server_domain, audio, sizeof(audio));
	in_service = 1;
	sessions++;

	snprintf(msg, sizeof(msg), "%s@%s", user, host);
	send(env, api, msg, 2, 0);
	send(env, api, "您当前排在队列中第1位，预计等待时间1分钟以内，请稍侯，谢谢！", 663, 0x0101);

	/* The room is numbered per branch; the work group's agent is fixed by its name. */
	domain = strchr(group, '@');
	if (domain != NULL)
		*domain++ = 0;
	else
		domain = host;
	for (c = group; *c; c++)
		agent = agent * 31 + (unsigned char)*c;
	snprintf(room, sizeof(room), "%s%06d", branch, sessions);
	snprintf(msg, sizeof(msg), "<room>%s</room><jid-workgroup>%s@%s</jid-workgroup><jid-agent>%08lu@%s</jid-agent>",
			room, room, domain, agent % 100000000, host);
	send(env, api, msg, 670, 0);
	send(env, api, audio, 690, 0);

	reason = refusal(user, name, audio);
	snprintf(msg, sizeof(msg), "<result room=\"%s\" param=\"%s\" reason=\"%s\"/>", room,
			reason == NULL ? "true" : "false", reason == NULL ? "见证通过" : reason);
	send(env, api, msg, 672, 0);
	send(env, api, room, 671, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jStopAgent(JNIEnv *env, jobject api)
{
	in_service = 0;
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jIsInService(JNIEnv *env, jobject api)
{
	return in_service ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jReset(JNIEnv *env, jobject api)
{
	customer_info[0] = 0;
	list_userid[0] = 0;
	server_list[0] = 0;
	return JNI_TRUE;
}
