package com.briletor.tunnel.android;

/**
 * The JNI symbol of each native method is built from this package, class and method name, so
 * renaming or moving any of them unbinds it from the library. Native code finds the public fields
 * of the nested Out classes by name and type in the same way.
 */
public class pgJniTunnel
{
	/*** - define for constant instance */
	public static final String PG_MODE_LIB = "pgJniTunnel";		/* native library name */

	/*** - define for callback event type */
	public static final int PG_TUNNEL_EVENT_EXIT = 0;			/**< Exit message. */
	/**
	 * Event numbers run from 0 to 17 without gaps. These static final ints are inlined into
	 * calling classes at compile time, so changing a value requires recompiling every caller.
	 */
	public static final int PG_TUNNEL_EVENT_ERROR = 1;			/**< Error message. */
	public static final int PG_TUNNEL_EVENT_LOGIN = 2;			/**< Login message. */
	public static final int PG_TUNNEL_EVENT_LOGOUT = 3;			/**< Logout message. */
	public static final int PG_TUNNEL_EVENT_KICKOUT = 4;		/**< Be kickout message. */
	public static final int PG_TUNNEL_EVENT_PEER_UP = 5;		/**< Notify peer be up (first connected). */
	public static final int PG_TUNNEL_EVENT_PEER_DOWN = 6;		/**< Notify peer be down (last disconnected). */
	public static final int PG_TUNNEL_EVENT_PEER_OFFLINE = 7;	/**< Peer has logged on other device. */
	public static final int PG_TUNNEL_EVENT_CONNECT_ADD = 8;	/**< Add connect message. */
	public static final int PG_TUNNEL_EVENT_CONNECT_DELETE = 9;	/**< Delete connect message. */
	public static final int PG_TUNNEL_EVENT_CONNECT_UP = 10;	/**< Client connected message. */
	public static final int PG_TUNNEL_EVENT_CONNECT_DOWN = 11;	/**< Client disconnected message. */
	public static final int PG_TUNNEL_EVENT_SERVER_PUSH = 12;	/**< Received server push data. */
	public static final int PG_TUNNEL_EVENT_PEER_INFO = 13;		/**< Notify peer Info. */
	public static final int PG_TUNNEL_EVENT_CONNECT_USED = 14;	/**< Used the connect tunnel. */
	public static final int PG_TUNNEL_EVENT_PEER_FWD_STATUS = 15;	/**< Peer forward status. */
	public static final int PG_TUNNEL_EVENT_PEER_FWD_STATISTIC = 16;	/**< Peer forward statistic. */
	public static final int PG_TUNNEL_EVENT_PEER_FWD_STAT_USED = 17;	/**< Peer forward used status. */

	/*** - define for error code of PG_TUNNEL_EVENT_ERROR. */
	public static final int PG_TUNNEL_EVENT_ERROR_OK = 0;				/**< No error. */
	/**
	 * These event error codes are positive and form a set separate from the negative
	 * PG_TUNNEL_ERROR_* codes. The value 0 means no error in both sets.
	 */
	public static final int PG_TUNNEL_EVENT_ERROR_MEMORY_ALLOC = 0x01;	/**< Memory allocate error. */
	public static final int PG_TUNNEL_EVENT_ERROR_SOCKET_ACCEPT = 0x02;	/**< Socket accept error. */
	public static final int PG_TUNNEL_EVENT_ERROR_SOCKET_CREATE = 0x03;	/**< Socket create error. */
	public static final int PG_TUNNEL_EVENT_ERROR_SOCKET_OPTION = 0x04;	/**< Socket option error. */
	public static final int PG_TUNNEL_EVENT_ERROR_SOCKET_CONNECT = 0x05;	/**< Socket connect error. */
	public static final int PG_TUNNEL_EVENT_ERROR_SOCKET_GETADDR = 0x06;	/**< Socket get address error. */
	public static final int PG_TUNNEL_EVENT_ERROR_SESSION_LIMIT = 0x07;	/**< Session Limit. */
	public static final int PG_TUNNEL_EVENT_ERROR_SESSION_RESOLUTION = 0x08;	/**< Session resolution. */
	public static final int PG_TUNNEL_EVENT_ERROR_SESSION_FILTER = 0x09;		/**< Session filter. */

	/*** - define for Tunnel channel in pgTunnelConfig(), pgTunnelControl() etc. */
	public static final int PG_TUNNEL_CHANNEL_AUTO = 0x00;	/* message type: P2P + Relay */
	public static final int PG_TUNNEL_CHANNEL_P2P = 0x01;	/* message type: P2P */
	public static final int PG_TUNNEL_CHANNEL_RELAY = 0x02;	/* message type: Relay */

	/*** - define for connect status of pgTunnelQuery() */
	public static final int PG_TUNNEL_CNNT_Unknown = 0x0000;			/**< Unknown connect tunnel. */
	/**
	 * Values are not in numeric order here: NATLoop is 0x0D (13) but comes before Private 0x0C
	 * (12), and TunnelTCP 0x10 (16) follows PeerFwd 0x18 (24). IPv6 kinds sit in 0x20..0x29 and
	 * the non-address kinds in 0x80..0x83, so a range test has to use these bounds rather than the
	 * listing order.
	 */
	public static final int PG_TUNNEL_CNNT_IPV4_Pub = 0x0004;			/**< IPv4 TUNNEL_CONN_UDP_PUBLIC. */
	public static final int PG_TUNNEL_CNNT_IPV4_NATConeFull = 0x0005;	/**< IPv4 TUNNEL_CONN_UDP_SYMMET. */
	public static final int PG_TUNNEL_CNNT_IPV4_NATConeHost = 0x0006;	/**< IPv4 TUNNEL_CONN_UDP_SYMMET. */
	public static final int PG_TUNNEL_CNNT_IPV4_NATConePort = 0x0007;	/**< IPv4 TUNNEL_CONN_UDP_RANGE. */
	public static final int PG_TUNNEL_CNNT_IPV4_NATSymmet = 0x0008;		/**< IPv4 TUNNEL_CONN_UDP_FIXED. */
	public static final int PG_TUNNEL_CNNT_IPV4_NATLoop = 0x000D;		/**< IPv4 TUNNEL_CONN_UDP_LOOP. */
	public static final int PG_TUNNEL_CNNT_IPV4_Private = 0x000C;		/**< IPv4 TUNNEL_CONN_TCP_PRIVATE. */
	public static final int PG_TUNNEL_CNNT_IPV4_PeerFwd = 0x0018;		/**< IPv4 TUNNEL_CONN_TCP_PEERFWD. */
	public static final int PG_TUNNEL_CNNT_IPV4_TunnelTCP = 0x0010;		/**< IPv4 TUNNEL_CONN_TCP_TUNNEL. */
	public static final int PG_TUNNEL_CNNT_IPV4_TunnelHTTP = 0x0011;	/**< IPv4 TUNNEL_CONN_HTTP. */
	public static final int PG_TUNNEL_CNNT_IPV6_Pub = 0x0020;			/**< IPv6 TUNNEL_CONN_IPV6_PUBLIC. */
	public static final int PG_TUNNEL_CNNT_IPV6_TunnelTCP = 0x0028;		/**< IPv6 TUNNEL_CONN_IPV6 TCP. */
	public static final int PG_TUNNEL_CNNT_IPV6_TunnelHTTP = 0x0029;	/**< IPv6 TUNNEL_CONN_IPV6 HTTP. */
	public static final int PG_TUNNEL_CNNT_IPV6_Local = 0x0024;			/**< IPv6 TUNNEL_CONN_IPV6_LOCAL. */
	public static final int PG_TUNNEL_CNNT_P2P = 0x0080;    			/**< TUNNEL_CONN_P2P. */
	public static final int PG_TUNNEL_CNNT_Local = 0x0081;				/**< TUNNEL_CONN_LOCAL. */
	public static final int PG_TUNNEL_CNNT_PeerForward = 0x0082;	/**< TUNNEL_CONN_FORWARD Peer forward. */
	public static final int PG_TUNNEL_CNNT_RelayForward = 0x0083;	/**< TUNNEL_CONN_FORWARD Relay forward. */
	/**
	 * 0xFFFF is 65535 as a Java int, not -1, so it only matches a status that was not
	 * sign-extended from 16 bits.
	 */
	public static final int PG_TUNNEL_CNNT_Offline = 0xFFFF;    		/**< Offline tunnel. */

	/*** - define for error code */
	public static final int PG_TUNNEL_ERROR_OK = 0;				/**< No error. */
	/**
	 * These codes are zero or negative. UNKNOWN (-255) and NOIMP (-256) lie far below the -1..-24
	 * run, so a range check over -1..-24 misses them.
	 */
	public static final int PG_TUNNEL_ERROR_SYSTEM = -1;			/**< System error (For internal use). */
	public static final int PG_TUNNEL_ERROR_BADPARAM = -2;			/**< Parameter error. */
	public static final int PG_TUNNEL_ERROR_BADCLASS = -3;			/**< Class error. */
	public static final int PG_TUNNEL_ERROR_BADMETHOD = -4;		/**< Method error. */
	public static final int PG_TUNNEL_ERROR_BADOBJECT = -5;		/**< Object error. */
	public static final int PG_TUNNEL_ERROR_BADSTATUS = -6;		/**< Object status error. */
	public static final int PG_TUNNEL_ERROR_BADFILE = -7;			/**< File is not exist or can't create. */
	public static final int PG_TUNNEL_ERROR_BADUSER = -8;			/**< User is not exist or disabled. */
	public static final int PG_TUNNEL_ERROR_BADPASS = -9;			/**< Password is error. */
	public static final int PG_TUNNEL_ERROR_NOLOGIN = -10;			/**< Have not login. */
	public static final int PG_TUNNEL_ERROR_NETWORK = -11;			/**< Network error. */
	public static final int PG_TUNNEL_ERROR_TIMEOUT = -12;			/**< Operation is time out. */
	public static final int PG_TUNNEL_ERROR_REJECT = -13;			/**< Request or operation has rejected. */
	public static final int PG_TUNNEL_ERROR_BUSY = -14;			/**< Object is busy. */
	public static final int PG_TUNNEL_ERROR_OPENED = -15;			/**< Object has opened. */
	public static final int PG_TUNNEL_ERROR_CLOSED = -16;			/**< Object has closed. */
	public static final int PG_TUNNEL_ERROR_EXIST = -17;			/**< Object has existed. */
	public static final int PG_TUNNEL_ERROR_NOEXIST = -18;			/**< Object has not existed. */
	public static final int PG_TUNNEL_ERROR_NOSPACE = -19;			/**< Not enough space. */
	public static final int PG_TUNNEL_ERROR_BADTYPE = -20;			/**< Type is not correct. */
	public static final int PG_TUNNEL_ERROR_CHECKERR = -21;		/**< Check is error. */
	public static final int PG_TUNNEL_ERROR_BADSERVER = -22;		/**< Server is error. */
	public static final int PG_TUNNEL_ERROR_BADDOMAIN = -23;		/**< Domain is error. */
	public static final int PG_TUNNEL_ERROR_NODATA = -24;			/**< Data is not exist. */
	public static final int PG_TUNNEL_ERROR_UNKNOWN = -255;		/**< Undefined error. */
	public static final int PG_TUNNEL_ERROR_NOIMP = -256;			/**< Not implenment error. */

	/*** - define for method type of pgJniTunnelControl() */
	public static final int PG_TUNNEL_CONTROL_LOGIN_NOW = 0;		/**< Login now. */

	/*** - define for method type of pgJniTunnelStatusGet() */
	public static final int PG_TUNNEL_GET_STA_LOGIN = 0;			/**< Get login status. */

	/*** - define for login status code of PG_TUNNEL_GET_STA_LOGIN */
	public static final int PG_TUNNEL_STA_LOGIN_SUCCESS = 0;		/**< Login success. */
	/**
	 * Login status values are not sequential in listing order, and 1-3, 12-15 and 24-31 have no
	 * name here. SUCCESS is 0 and UNKNOWN is 256, so compare against the named constants, not by
	 * order or range.
	 */
	public static final int PG_TUNNEL_STA_LOGIN_LOGOUTED = 11;		/**< Logout. */
	public static final int PG_TUNNEL_STA_LOGIN_SYSINFO = 5;		/**< Get system info. */
	public static final int PG_TUNNEL_STA_LOGIN_RESOLUTION = 6;		/**< Get resolution server. */
	public static final int PG_TUNNEL_STA_LOGIN_CONFIG = 4;			/**< Configure. */
	public static final int PG_TUNNEL_STA_LOGIN_BUILDACCOUNT = 7;	/**< Build user account. */
	public static final int PG_TUNNEL_STA_LOGIN_INITNODE = 8;		/**< Initialize P2P node. */
	public static final int PG_TUNNEL_STA_LOGIN_INITFAILED = 9;		/**< Login failed since initialize faild. */
	public static final int PG_TUNNEL_STA_LOGIN_LOGINFAILED = 10;	/**< Login to service failed. */
	public static final int PG_TUNNEL_STA_LOGIN_NETWORK = 18;		/**< Network problem. */
	public static final int PG_TUNNEL_STA_LOGIN_TIMEOUT = 17;		/**< Login timeout. */
	public static final int PG_TUNNEL_STA_LOGIN_REQUESTING = 16;	/**< Requesting to service. */
	public static final int PG_TUNNEL_STA_LOGIN_BADUSER = 19;		/**< Bad User Name. */
	public static final int PG_TUNNEL_STA_LOGIN_BADPASS = 20;		/**< Bad User Password. */
	public static final int PG_TUNNEL_STA_LOGIN_REJECT = 21;		/**< Login was rejected, can't login to server. */
	public static final int PG_TUNNEL_STA_LOGIN_BUSY = 22;			/**< Server is busy, can't get resolution/middler. */
	public static final int PG_TUNNEL_STA_LOGIN_FAILED = 23;		/**< Can't complete login since error occur. */
	public static final int PG_TUNNEL_STA_LOGIN_KICKOUT = 32;		/**< User has be kicked out already. */
	public static final int PG_TUNNEL_STA_LOGIN_UNKNOWN = 256;		/**< UnKnown status. */

	/*** - define for Peer Forward status */
	public static final int PG_TUNNEL_PEER_FWD_STA_DISABLE = 0;		/**< Disable forward tunnel. */
	public static final int PG_TUNNEL_PEER_FWD_STA_PAUSE = 1;		/**< Pause forward tunnel. */
	public static final int PG_TUNNEL_PEER_FWD_STA_IDLE = 2;		/**< Idle forward tunnel. */
	public static final int PG_TUNNEL_PEER_FWD_STA_USED = 3;		/**< Used forward tunnel. */

	/*** interface class */
	static {
		// Runs once, when the class is first initialized, so the library is loaded before any
		// native method below can be called. The name is mapped to the platform file name, which
		// on Android is libpgJniTunnel.so.
		try {
			// Load jni dll
			System.loadLibrary("pgJniTunnel");
		} catch (Exception e) {
			System.out.println("Load pgJniTunnel: " + e.toString());
		}
	}

	/**
	 * Native code can reach EventProc only by its name and its (int, String) void signature, so
	 * neither may change.
	 */
	public interface OnCallback {
		public void EventProc(int iEvent, String sData);
	}

	// 输出用数据类
	public static class OutVersion {
		/**
		 * This is an output holder. A String argument cannot carry text back to the caller, so the
		 * result is returned through this object's field. The field starts as null and stays null
		 * if it is not set.
		 */
		public String sVersion;
	}
	public static native int VersionGet(OutVersion Out);

	public static class OutSysInfo {
		public String SysInfo;
	}
	public static native int SysInfo(String sUserID, OutSysInfo Out);

	public static native int CallbackSet(OnCallback Proc);
	public static native void Stop();
	public static native int Start(String sCfgPath, String sSysInfo);
	public static class OutComment {
		/**
		 * This field starts as "" rather than null, so an unset result reads as an empty string.
		 * The same holds for the other holders with "" defaults.
		 */
		public String sComment = "";
	}
	public static native int CommentGet(OutComment Self);
	public static native int CommentSet(String sComment);
	public static native int SetCfgParam(String sParam);

	public static native int DomainSet(String sDomain);
	public static class OutDomain {
		public String sDomain = "";
	}
	public static native int DomainGet(OutDomain Self);
	public static class OutSelf {
		public String sSelf = "";
	}
	public static native int SelfGet(OutSelf Self);

	public static native int Control(int iType, String sUserID);
	public static class OutStatus {
		public int iStatus;
	}
	public static native int StatusGet(int iType, OutStatus Info);

	public static native int TunnelSet(String sPeerID,String sParam);
	/**
	 * The String fields here start as null and iType and iEncrypt start as 0. Any field the call
	 * does not set keeps that value.
	 */
	public static class OutConnectInfo {
		public String sPeerID;
		public int iType;
		public String sListenAddr;
		public String sClientAddr;
		public int iEncrypt;
	}
	public static native int ConnectEnum(int iIndex, OutConnectInfo Info);
	public static native int ConnectLocalQuery(String sClientAddr,OutConnectInfo Info);
	public static native int ConnectLocalDelete(String sListenAddr, String sClientAddr);
	public static class OutClientAddr {
		public String sClientAddr = "";
	}
	public static native int ConnectQuery(String sPeerID,int iType,int iEncrypt, String sLoginID, OutClientAddr Info);
	public static native int ConnectAdd(String sSession,String sPeerID, int iType, int iEncrypt, String sListenAddr, String sRemoteAddr,OutClientAddr Info);
	public static native int ConnectDelete(String sSession,String sPeerID, int iType, int iEncrypt, String sListenAddr, String sRemoteAddr);

	public static class OutData {
		public String sData = "";
	}
	public static native int UserExtend(String sExtend,OutData Info,int iTimeout);

	public static native int ChannelSet(String sServerID, int iChannel, String sMiddler);

	public static native int PushGet(OutData Info,int iTimeout);

	/**
	 * As in OutConnectInfo, every field of this holder starts as null or 0 until it is set.
	 */
	public static class OutPeerInfo {
		public String sPeerID;
		public int iType;
		public String sAddrLocal;				/* local address; ipv4-ipv6 */
		public String sAddrRemote;				/* remote address; ipv4-ipv6 */
		public String sPrivateRemote;			/* private remote address; ipv4 */
		public String sTunnelLocal;
		public String sTunnelRemote;
	}
	public static native int PeerInfoGet(String sPeerID, OutPeerInfo Peer);
}
