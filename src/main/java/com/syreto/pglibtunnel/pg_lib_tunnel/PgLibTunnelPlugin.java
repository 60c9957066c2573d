/*
 * A Flutter plugin for Android that connects the "pg_lib_tunnel" method channel to a native tunnel
 * client reached through pgJniTunnel. onAttachedToEngine registers the channel, and onMethodCall
 * sends each call by name to a private helper and returns that helper's int or string to Dart.
 * TunnelStart builds the configuration text and a system-info string, installs the event callback,
 * and starts the client; native events then flow from m_eventCB through the Handler back to Dart
 * as "tunnelCallback". ConnectAdd stores the local client address in an off-screen EditText, and
 * ConnectDelete later reads it from there to remove that connection.
 */
package com.syreto.pglibtunnel.pg_lib_tunnel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.briletor.tunnel.android.pgJniTunnel;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends Activity for its Context methods: getAssets, getFilesDir and getApplicationContext are
 * used by the config-file and MAC-address helpers.
 */
public class PgLibTunnelPlugin extends Activity implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Set in onAttachedToEngine. It carries calls coming in from Dart and the "tunnelCallback"
     * events going out to Dart.
     */
    private MethodChannel channel;

    /**
     * These widgets are never shown. They only hold text between calls; this one is set to "No
     * connect" after a successful local delete.
     */
    private EditText m_editConnectStatus;
    /**
     * Written by ConnectAdd with the client address the native side returns, and read back by
     * ConnectDelete as the address to remove.
     */
    private EditText m_editLocalClientAddr;
    private EditText m_editRemoteDevID1;
    private TextView m_textDebugInfo;

    /**
     * The last trimmed peer ID given to ConnectAdd or ConnectDelete.
     */
    private String m_sPeerID = "";

    /**
     * When true, TunnelStart loads the asset file, saves it to app storage and passes its path to
     * Start. When false, it passes config text through SetCfgParam instead.
     */
    private boolean m_bCfgParamFromFile = false;
    /**
     * Used only when file mode is off: true picks the account-code template, false the
     * user/password template. With the current values, TunnelStart uses the account-code template.
     */
    private boolean m_bCfgParamModeCode = true;

    /**
     * This default address appears inside both templates and acts as the placeholder that
     * CfgFileReplaceSvrAddr swaps out.
     */
    private String m_sSvrAddrDef = "p2p.tunnel.example";
    /**
     * Each "." becomes "\." so replaceAll matches literal dots. For example, the pattern for "a.b"
     * matches "a.b" but not "axb". The replacement text is still parsed by replaceAll, so a "$" or
     * "\" in it has special meaning there.
     */
    private String m_sSvrAddrDefRegex = m_sSvrAddrDef.replaceAll("\\.", "\\\\.");
    /**
     * Placeholder account values that appear only in the password template. CfgFileReplaceUserInfo
     * replaces them through the escaped regex forms.
     */
    private String m_sUsernameDef = "_DEV_user1234@pptun.com";
    private String m_sUsernameDefRegex = m_sUsernameDef.replaceAll("\\.", "\\\\.");
    private String m_sPasswordDef = "pass5678";
    private String m_sPasswordDefRegex = m_sPasswordDef.replaceAll("\\.", "\\\\.");
    // Account mode code and server address
    private String m_sCfgParamCode =
            "(RelayList){" +
                    "  (Relay0){" +
                    "    (Type){0}" +
                    "    (Addr){" + m_sSvrAddrDef + ":443}" +
                    "  }" +
                    "}" +
                    "(ModeClient){" +
                    "  (Base){" +
                    "    (MaxSess){128}" +
                    "    (MaxHttp){8}" +
                    "    (MaxTunnel){128}" +
                    "    (ConnectTimeout){30}" +
                    "    (SessBufSize){256}" +
                    "    (P2PTryTime){3}" +
                    "    (LoginDelayInterval){1}" +
                    "    (LoginDelayMax){30}" +
                    "  }" +
                    "  (Node){" +
                    "    (SvrAddr){" + m_sSvrAddrDef + ":7885}" +       // SvrAddr
                    "    (CltAddr){0:0:0:127.0.0.1:0:0}" +
                    "    (SvrName){pgTunnelSvr0}" +
                    "    (ClientOnly){1}" +
                    "  }" +
                    "  (AccountCode){" +
                    "    (Prefix){_DEV_}" +                             // AccountCode
                    "    (Domain){pptun.com}" +
                    "    (Comment){tunnel client for Android}" +
                    "  }" +
                    "  (Log){" +
                    "    (Level0){1}" +
                    "    (Level1){1}" +
                    "    (Level2){1}" +
                    "    (Level3){1}" +
                    "    (Debug){0}" +
                    "  }" +
                    "  (Utilize){" +
                    "    (ForwardSpeed){1048576}" +
                    "    (DirectTunnelEnable){1}" +
                    "  }" +
                    "}";

    // Account username/password and server address
    private String m_sCfgParamPass =
            "(RelayList){" +
                    "  (Relay0){" +
                    "    (Type){0}" +
                    "    (Addr){" + m_sSvrAddrDef + ":443}" +
                    "  }" +
                    "}" +
                    "(ModeClient){" +
                    "  (Base){" +
                    "    (MaxSess){128}" +
                    "    (MaxHttp){8}" +
                    "    (MaxTunnel){128}" +
                    "    (ConnectTimeout){30}" +
                    "    (SessBufSize){256}" +
                    "    (P2PTryTime){3}" +
                    "    (LoginDelayInterval){1}" +
                    "    (LoginDelayMax){30}" +
                    "  }" +
                    "  (Node){" +
                    "    (SvrAddr){" + m_sSvrAddrDef + ":7885}" +       // SvrAddr
                    "    (CltAddr){0:0:0:127.0.0.1:0:0}" +
                    "    (SvrName){pgTunnelSvr0}" +
                    "    (ClientOnly){1}" +
                    "  }" +
                    "  (AccountPass){" +
                    "    (User){" + m_sUsernameDef + "}" +              // AccountPass
                    "    (Pass){" + m_sPasswordDef + "}" +
                    "    (Comment){tunnel client for Android}" +
                    "  }" +
                    "  (Log){" +
                    "    (Level0){1}" +
                    "    (Level1){1}" +
                    "    (Level2){1}" +
                    "    (Level3){1}" +
                    "    (Debug){0}" +
                    "  }" +
                    "  (Utilize){" +
                    "    (ForwardSpeed){1048576}" +
                    "    (DirectTunnelEnable){1}" +
                    "  }" +
                    "}";

    /**
     * Only writes a debug log line; no dialog appears. Callers still return their own error codes
     * after calling it.
     */
    private void Alert(String sTitle, String sInfo)
    {
        Log.d("demoTunnel", sTitle + ": " + sInfo);
    }
    /**
     * Concatenates the lines of the asset with no separator, so line breaks are dropped. sCfgText
     * is assigned only after the whole read succeeds, so any exception yields "" instead of
     * partial text.
     */
    private String CfgFileLoadDef()
    {
        String sCfgText = "";
        String sCfgParam = "";
        String sLine = "";

        AssetManager objAssetManager = getAssets();
        try {
            InputStream objInputStream = objAssetManager.open("demoTunnel.cfg");
            BufferedReader objBufferedReader = new BufferedReader(new InputStreamReader(objInputStream));
            while ((sLine = objBufferedReader.readLine()) != null)
            {
                sCfgParam += sLine;
            }
            objInputStream.close();
            sCfgText = sCfgParam;
        } catch (Exception err) {
            err.printStackTrace();
        }

        return sCfgText;
    }
    /**
     * Replaces every occurrence of the default address. Text that does not contain it comes back
     * unchanged. An exception gives "", which TunnelStart reports as a failed replacement.
     */
    private String CfgFileReplaceSvrAddr(String sCfgText, String sSvrAddr)
    {
        String sCfgParam = "";

        try {
            sCfgParam = sCfgText.replaceAll(m_sSvrAddrDefRegex, sSvrAddr);
        } catch (Exception err) {
            err.printStackTrace();
            sCfgParam = "";
        }

        return sCfgParam;
    }
    /**
     * Replaces the username first, then the password, each at every occurrence. Any exception
     * gives "".
     */
    private String CfgFileReplaceUserInfo(String sCfgText, String sUsername, String sPassword)
    {
        String sCfgParam = "";

        try {
            sCfgParam = sCfgText.replaceAll(m_sUsernameDefRegex, sUsername);
            sCfgParam = sCfgParam.replaceAll(m_sPasswordDefRegex, sPassword);
        } catch (Exception err) {
            err.printStackTrace();
            sCfgParam = "";
        }

        return sCfgParam;
    }
    /**
     * Overwrites demoTunnel.cfg in the app's files directory on each call. It returns the absolute
     * path, or "" on failure, which TunnelStart checks before continuing.
     */
    private String CfgFileSave(String sCfgParam)
    {
        String sCfgPath = "";

        try {
            sCfgPath = getFilesDir().getAbsolutePath() + "/demoTunnel.cfg";
            FileWriter objFileWriter = new FileWriter(sCfgPath);
            objFileWriter.write(sCfgParam);
            objFileWriter.close();
        } catch (Exception err) {
            err.printStackTrace();
            sCfgPath = "";
        }

        return sCfgPath;
    }

    /**
     * Reads the peer ID from m_editRemoteDevID1 and sets the channel mode to automatic with an
     * empty remote address. An empty ID turns the field yellow and stops; a valid one clears the
     * highlight. A nonzero native result is only logged.
     */
    private void ChannelSetAuto()
    {
        String sPeerID, sRemoteAddr;
        int iError, iType;

        sPeerID = m_editRemoteDevID1.getText().toString().trim();
        if (sPeerID.equals(""))
        {
            m_editRemoteDevID1.setBackgroundColor(Color.YELLOW);
            Alert("Error", "Remote device id is empty");
            m_editRemoteDevID1.requestFocus();
            return;
        }
        m_editRemoteDevID1.setBackgroundColor(Color.TRANSPARENT);
        iType = pgJniTunnel.PG_TUNNEL_CHANNEL_AUTO;
        sRemoteAddr = "";
        iError = pgJniTunnel.ChannelSet(sPeerID, iType, sRemoteAddr);
        if (iError != 0)
            Alert("Error", "ChannelSet, iError=" + iError);
    }
    /**
     * Same flow as ChannelSetAuto, but it requests the relay channel type.
     */
    private void ChannelSetRelay()
    {
        String sPeerID, sRemoteAddr;
        int iError, iType;

        sPeerID = m_editRemoteDevID1.getText().toString().trim();
        if (sPeerID.equals(""))
        {
            m_editRemoteDevID1.setBackgroundColor(Color.YELLOW);
            Alert("Error", "Remote device id is empty");
            m_editRemoteDevID1.requestFocus();
            return;
        }
        m_editRemoteDevID1.setBackgroundColor(Color.TRANSPARENT);
        iType = pgJniTunnel.PG_TUNNEL_CHANNEL_RELAY;
        sRemoteAddr = "";
        iError = pgJniTunnel.ChannelSet(sPeerID, iType, sRemoteAddr);
        if (iError != 0)
            Alert("Error", "ChannelSet, iError=" + iError);
    }
    /**
     * Returns -1 for an empty ID, the native error code on failure, or iType on success. Because
     * iType is 0, Dart receives 0 when the connection is added.
     */
    private int ConnectAdd(String sPeerID){
        int iError, iType, iEncrypt;
        String sListenAddr, sRemoteAddr;
        // The trimmed ID is kept in the field, where TestAllhttpApi reads it. An empty ID returns
        // -1, as TunnelStart does for its own checks.
        m_sPeerID = sPeerID;
        m_sPeerID = m_sPeerID.trim();
        if (m_sPeerID.equals(""))
        {
            Alert("Error", "Remote device id is empty");
            return -1;
        }
        iType = 0;
        iEncrypt = 0;
        // Fixed endpoints: the local listen address and the remote address are passed unchanged
        // for every peer.
        sListenAddr = "127.0.0.1:9500";
        sRemoteAddr = "127.0.0.1:8081";
        // Filled by the native call with the local client address assigned to the new connection.
        pgJniTunnel.OutClientAddr objOutClientAddr = new pgJniTunnel.OutClientAddr();
        iError = pgJniTunnel.ConnectAdd("", m_sPeerID, iType, iEncrypt, sListenAddr, sRemoteAddr, objOutClientAddr);
        if (iError != 0)
          return iError ;
        // Saved so that a later connectDelete call removes this same connection.
        m_editLocalClientAddr.setText(objOutClientAddr.sClientAddr);
        return iType ;
    }
    /**
     * Deletion is keyed by the stored client address. The peer ID is only validated and stored in
     * m_sPeerID.
     */
    private void ConnectDelete(String sPeerID){
        int iError;
        String sClientAddr, sLog;

        m_sPeerID = sPeerID;
        m_sPeerID = m_sPeerID.trim();
        if (m_sPeerID.equals(""))
        {
            Alert("Error", "Remote device id is empty");
            return;
        }
        sClientAddr = m_editLocalClientAddr.getText().toString();
        if (sClientAddr.equals("") || sClientAddr.indexOf(':') >= 0)
        {
            iError = pgJniTunnel.ConnectLocalDelete("", sClientAddr);
            if (iError != 0)
            {
                Alert("demoTunnel", "ConnectLocalDelete, iError=" + iError);
            }
            else
            {
                m_editConnectStatus.setText("No connect");
            }

            // After the delete, queries the same address and logs whichever result comes back;
            // this does not change the outcome.
            pgJniTunnel.OutConnectInfo oOutConnectInfo = new pgJniTunnel.OutConnectInfo();
            iError = pgJniTunnel.ConnectLocalQuery(sClientAddr, oOutConnectInfo);
            if (iError != 0)
            {
                sLog = "ConnectLocalQuery, iError=" + iError;
            }
            else
            {
                sLog = "ConnectLocalQuery, sClientAddr=" + oOutConnectInfo.sClientAddr;
            }
            Log.d("demoTunnel", sLog);
        }
        else
        {
            Alert("Error", "Invalid client address! Format is 'x.x.x.x:y'");
            return;
        }
    }
    /**
     * Enumerates indices from 0 upward and stops at the first nonzero return, so an empty list
     * leaves only the header line. A fresh OutConnectInfo for each index keeps fields from earlier
     * entries from carrying over.
     */
    private void ConnectList(){
        int iError, iIndex;
        String sText;
        sText = "ConnectList: \r\n";
        for(iIndex = 0; ; ++iIndex){
            pgJniTunnel.OutConnectInfo oOutConnectInfo = new pgJniTunnel.OutConnectInfo();
            iError = pgJniTunnel.ConnectEnum(iIndex, oOutConnectInfo);
            if(iError != 0) break;
            sText += "Index=" + iIndex + "\r\n";
            sText += "PeerID=" + oOutConnectInfo.sPeerID + "\r\n";
            sText += "Type=" + oOutConnectInfo.iType + "\r\n";
            sText += "Encrypt=" + oOutConnectInfo.iEncrypt + "\r\n";
            sText += "ListenAddr=" + oOutConnectInfo.sListenAddr + "\r\n";
            sText += "ClientAddr=" + oOutConnectInfo.sClientAddr + "\r\n";
        }
        m_textDebugInfo.setText(sText);
    }
    /**
     * Asks the native client to log in now with an empty parameter. onMethodCall replies
     * "LoginNow" whatever the result, which is only logged here.
     */
    private void LoginNow()
    {
        int iError, iCmd;
        String sText;

        iCmd = pgJniTunnel.PG_TUNNEL_CONTROL_LOGIN_NOW;
        sText = "";
        iError = pgJniTunnel.Control(iCmd, sText);
        if (iError != 0)
            Alert("Error", "Control, iError=" + iError);
    }
    /**
     * Returns either a nonzero native error code or the login status, both through the same int
     * that getLoginStatus passes to Dart.
     */
    private int LoginStatusGet()
    {
        int iError, iStatus;
        iStatus = 0;

         pgJniTunnel.OutStatus oOutStatus = new pgJniTunnel.OutStatus();
        iError = pgJniTunnel.StatusGet(pgJniTunnel.PG_TUNNEL_GET_STA_LOGIN, oOutStatus);
        if (iError != 0)
        {
            return iError;
        }
        iStatus = oOutStatus.iStatus;

        return iStatus;
    }
    /**
     * On failure, returns the trimmed peer ID itself. On success, returns CRLF-separated lines,
     * with no terminator after the last one.
     */
    private String PeerInfoGet(String PeerID){
        int iError;
        String sText;

        String sPeerID = PeerID.trim();
         pgJniTunnel.OutPeerInfo oOutPeerInfo = new pgJniTunnel.OutPeerInfo();
        iError = pgJniTunnel.PeerInfoGet(sPeerID, oOutPeerInfo);
        if (iError != 0) {
            return sPeerID;
        }
        sText = "PeerInfoGet: \r\n";
        sText += "PeerID=" + oOutPeerInfo.sPeerID + "\r\n";
        sText += "Type=" + oOutPeerInfo.iType + "\r\n";
        sText += "AddrLocal=" + oOutPeerInfo.sAddrLocal + "\r\n";
        sText += "AddrRemote=" + oOutPeerInfo.sAddrRemote + "\r\n";
        sText += "TunnelLocal=" + oOutPeerInfo.sTunnelLocal + "\r\n";
        sText += "TunnelRemote=" + oOutPeerInfo.sTunnelRemote + "\r\n";
        sText += "PrivateRemote=" + oOutPeerInfo.sPrivateRemote;
        return sText;
    }
    private void TestAllhttpApi()
    {
        int iError, iIndex;
        String sPeerID;

        // PeerInfoGet
        sPeerID = m_sPeerID;
        pgJniTunnel.OutPeerInfo objOutPeerInfo = new pgJniTunnel.OutPeerInfo();
        iError = pgJniTunnel.PeerInfoGet(sPeerID, objOutPeerInfo);
        if (iError != 0)
            Log.d("demoTunnel", "PeerInfoGet, iError=" + iError);
        else
            Log.d("demoTunnel", "PeerInfoGet, sPeerID=" + objOutPeerInfo.sPeerID + ", iType=" + objOutPeerInfo.iType + ", sAddrLocal=" + objOutPeerInfo.sAddrLocal + ", sAddrRemote=" + objOutPeerInfo.sAddrRemote + ", sTunnelLocal=" + objOutPeerInfo.sTunnelLocal + ", sTunnelRemote=" + objOutPeerInfo.sTunnelRemote + ", sPrivateRemote=" + objOutPeerInfo.sPrivateRemote);

        // CommentSet
        String sComment = "My%20p2p%20tunnel%20client";
        iError = pgJniTunnel.CommentSet(sComment);
        if (iError != 0)
            Log.d("demoTunnel", "CommentSet, iError=" + iError);

        // DomainGet
        String sDomain;
        pgJniTunnel.OutDomain objOutDomain = new pgJniTunnel.OutDomain();
        iError = pgJniTunnel.DomainGet(objOutDomain);
        if (iError != 0)
            Log.d("demoTunnel", "DomainGet, iError=" + iError);
        else
            Log.d("demoTunnel", "DomainGet, sDomain=" + objOutDomain.sDomain);

        // DomainSet
        sDomain = "123456";
        iError = pgJniTunnel.DomainSet(sDomain);
        if (iError != 0)
            Log.d("demoTunnel", "DomainSet, iError=" + iError);

        // TunnelSet
        String sComputerName, sClientName;
        sComputerName = "123456";
        sClientName = "My%20client";
        iError = pgJniTunnel.TunnelSet(sComputerName, sClientName);
        if (iError != 0)
            Log.d("demoTunnel", "TunnelSet, iError=" + iError);

        // ConnectLocalQuery
        String sClientAddr;
        pgJniTunnel.OutConnectInfo objOutConnectInfo = new pgJniTunnel.OutConnectInfo();
        sClientAddr = "127.0.0.1:8001";
        iError = pgJniTunnel.ConnectLocalQuery(sClientAddr, objOutConnectInfo);
        if (iError != 0)
            Log.d("demoTunnel", "ConnectLocalQuery, iError=" + iError);
        else
            Log.d("demoTunnel", "ConnectLocalQuery, sPeerID=" + objOutConnectInfo.sPeerID + ", iType=" + objOutConnectInfo.iType + ", iEncrypt=" + objOutConnectInfo.iEncrypt + ", sListenAddr=" + objOutConnectInfo.sListenAddr + ", sClientAddr=" + objOutConnectInfo.sClientAddr);
        iError = pgJniTunnel.ConnectLocalDelete("", sClientAddr);
        if (iError != 0)
            Log.d("demoTunnel", "ConnectLocalDelete, iErr=" + iError);

        // UserExtend
        String sExtMsg = "Hello";
        // Passed to UserExtend as its timeout in milliseconds, so 5000 allows five seconds.
        int iTimeoutMs = 5000;
        pgJniTunnel.OutData objOutData = new pgJniTunnel.OutData();
        iError = pgJniTunnel.UserExtend(sExtMsg, objOutData, iTimeoutMs);
        if (iError != 0)
            Log.d("demoTunnel", "UserExtend, iError=" + iError);
        else
            Log.d("demoTunnel", "UserExtend, sData=" + objOutData.sData);

        // SelfGet
        pgJniTunnel.OutSelf objOutSelf = new pgJniTunnel.OutSelf();
        iError = pgJniTunnel.SelfGet(objOutSelf);
        // Only a successful SelfGet is logged; failures are silent.
        if (iError == 0)
            Log.d("demoTunnel", "SelfGet, Self=" + objOutSelf.sSelf);

        // ConnectEnum
        for (iIndex = 0; iIndex < 4; ++iIndex)
        {
            iError = pgJniTunnel.ConnectEnum(iIndex, objOutConnectInfo);
            if (iError != 0)
                Log.d("demoTunnel", "ConnectEnum, Index=" + iIndex + ", iError=" + iError);
            else
                Log.d("demoTunnel", "ConnectEnum, Index=" + iIndex + ", sPeerID=" + objOutConnectInfo.sPeerID + ", iType=" + objOutConnectInfo.iType + ", iEncrypt=" + objOutConnectInfo.iEncrypt + ", sListenAddr=" + objOutConnectInfo.sListenAddr + ", sClientAddr=" + objOutConnectInfo.sClientAddr);
        }


    }
    /**
     * Returns -1 for failures found locally, otherwise the value of pgJniTunnel.Start. The
     * configuration is handed over before the device ID is checked, so an empty ID returns -1
     * after SetCfgParam has already run.
     */
    private int TunnelStart(String sDevID){
        String sLocalDeviceID, sCfgPath, sCfgParam, sSysInfo;
        String sSvrAddr = "p2p.tunnel.example";
       // Falls back to the default address when the chosen one is empty.
       if (sSvrAddr.equals(""))
            sSvrAddr = m_sSvrAddrDef;
        Log.d("demoTunnel", "sSvrAddr: " + sSvrAddr);
        // File mode passes a path to Start. Both inline modes pass an empty path and supply the
        // text through SetCfgParam instead.
        if (m_bCfgParamFromFile)
        {
            sCfgParam = CfgFileLoadDef();
            sCfgParam = CfgFileReplaceSvrAddr(sCfgParam, sSvrAddr);
            sCfgPath = CfgFileSave(sCfgParam);
            if (sCfgPath.equals(""))
            {
                Alert("Error", "Save config param to file failed");
                return -1;
            }
            Log.d("demoTunnel", "sCfgParam: " + sCfgParam);
        }
        else
        {
            sCfgPath = "";
            if (m_bCfgParamModeCode)
            {
                sCfgParam = CfgFileReplaceSvrAddr(m_sCfgParamCode, sSvrAddr);
                if (sCfgParam.equals(""))
                {
                    Alert("Error", "Replace server address failed");
                    return -1;
                }
                if (pgJniTunnel.SetCfgParam(sCfgParam) != 0)
                {
                    Alert("Error", "Set config param failed");
                    return -1;
                }
            }
            else
            {
                sCfgParam = CfgFileReplaceSvrAddr(m_sCfgParamPass, sSvrAddr);
                if (sCfgParam.equals(""))
                {
                    Alert("Error", "Replace server address failed");
                    return -1;
                }
                // Swaps the template's placeholder account for fixed values. An exception in
                // either replacement returns "" and stops the start here.
                sCfgParam = CfgFileReplaceUserInfo(sCfgParam,"_DEV_00000@pptun.com","<password>");
                if (sCfgParam.equals(""))
                {
                    Alert("Error", "Replace user info failed");
                    return -1;
                }
                if (pgJniTunnel.SetCfgParam(sCfgParam) != 0)
                {
                    Alert("Error", "Set config param failed");
                    return -1;
                }
            }
            Log.d("demoTunnel", "sCfgParam: " + sCfgParam);
        }
        // Comes from the tunnelStart argument; surrounding whitespace is removed before the
        // emptiness check.
        sLocalDeviceID = sDevID.trim();

        if (sLocalDeviceID.equals(""))
        {
            Alert("Error", "Local device id is empty");
            return -1;
        }
        // Only DevID, MacAddr and OSType carry real values. CPU and memory are sent as "0", and
        // the version fields are empty.
        String sMacAddr, sMemSize, sCpuMHz, sBrwVer, sOSVer, sOSSpk, sOSType;
        sMacAddr = getMacAddr();
        sCpuMHz = "0";
        sMemSize = "0";
        sBrwVer = "";
        sOSVer = "";
        sOSSpk = "";
        sOSType = "Android";
        // For example, ID "dev1" with no Wi-Fi MAC gives
        // "(DevID){dev1}(MacAddr){}(CpuMHz){0}(MemSize){0}(BrwVer){}(OSVer){}(OSSpk){}(OSType){Android}".
        sSysInfo = "(DevID){" + sLocalDeviceID + "}"
                + "(MacAddr){" + sMacAddr + "}"
                + "(CpuMHz){" + sCpuMHz + "}"
                + "(MemSize){" + sMemSize + "}"
                + "(BrwVer){" + sBrwVer + "}"
                + "(OSVer){" + sOSVer + "}"
                + "(OSSpk){" + sOSSpk + "}"
                + "(OSType){" + sOSType + "}";
         Log.d("demoTunnel", "sCfgPath:"+sCfgPath + ", sSysInfo:"+sSysInfo);
        // The callback is installed before Start, so it is already in place when the client begins
        // running.
        pgJniTunnel.CallbackSet(m_eventCB);
        return pgJniTunnel.Start(sCfgPath, sSysInfo);
    }
  
    private void TunnelStop()
    {
        pgJniTunnel.Stop();
    }
    /**
     * Returns the Wi-Fi MAC without colons and in upper case, so "aa:bb:cc:dd:ee:ff" becomes
     * "AABBCCDDEEFF". Any exception, including a null address reaching replace, leaves it as "".
     */
    private String getMacAddr() {
        String sWifiMAC = "";
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    sWifiMAC = wifiInfo.getMacAddress();
                    sWifiMAC = sWifiMAC.replace(":", "");
                    sWifiMAC = sWifiMAC.toUpperCase();
                }
            }
        } catch (Exception err) {
        }
        return sWifiMAC;
    }
    /**
     * Looks up the peer and returns one field chosen by sType. The literals passed from
     * onMethodCall select the type, the tunnel local or remote address, or the local or remote
     * address. Any other value returns the same full text as PeerInfoGet, and a failed lookup
     * returns the trimmed ID.
     */
    private String getMessage(String PeerID,String sType){
        int iError ;
        String sText;
        String sPeerID = PeerID;
        sPeerID = sPeerID.trim();

        pgJniTunnel.OutPeerInfo oOutPeerInfo = new pgJniTunnel.OutPeerInfo();
        iError = pgJniTunnel.PeerInfoGet(sPeerID, oOutPeerInfo);
        if (iError != 0) {
            return sPeerID;
        }
        if(sType=="getType")
            return String.valueOf(oOutPeerInfo.iType) ;
        else if(sType=="getLocalIp")
            return oOutPeerInfo.sTunnelLocal ;
        else if(sType=="getRemoteIp")
            return  oOutPeerInfo.sTunnelRemote ;
        else if(sType=="getAddrLocal")
            return  oOutPeerInfo.sAddrLocal ;
        else if(sType=="getAddrRemote")
            return  oOutPeerInfo.sAddrRemote  ;
        else {
            sText = "PeerInfoGet: \r\n";
            sText += "PeerID=" + oOutPeerInfo.sPeerID + "\r\n";
            sText += "Type=" + oOutPeerInfo.iType + "\r\n";
            sText += "AddrLocal=" + oOutPeerInfo.sAddrLocal + "\r\n";
            sText += "AddrRemote=" + oOutPeerInfo.sAddrRemote + "\r\n";
            sText += "TunnelLocal=" + oOutPeerInfo.sTunnelLocal + "\r\n";
            sText += "TunnelRemote=" + oOutPeerInfo.sTunnelRemote + "\r\n";
            sText += "PrivateRemote=" + oOutPeerInfo.sPrivateRemote;
            return sText;
            }
    }
    /**
     * On the positive button, stops the tunnel and then ends the app's own process; every other
     * button does nothing.
     */
    private DialogInterface.OnClickListener m_DlgClick = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int button){
            if(button==DialogInterface.BUTTON_POSITIVE){
                TunnelStop();
                android.os.Process.killProcess(android.os.Process.myPid());
            } // if
        }
    };
    /**
     * Wraps each event in a one-entry map from event code to parameter and forwards it to Dart as
     * "tunnelCallback". Because Handler() binds to the Looper of the thread that builds this
     * object, invokeMethod runs there rather than on the native callback thread.
     */
    private Handler m_hdrEventCB = new Handler(){
        public void handleMessage(Message m){
            Map<Object,Object> map = new HashMap<>();
            map.put(m.what, m.obj);
            Log.e("loglb","event="+ m.what+", param="+m.obj);
            channel.invokeMethod("tunnelCallback", map);
        } // handleMessage
    }; // Handler
    /**
     * Called by the native library with an event code and a string. It packs them into a Message
     * for m_hdrEventCB, and any exception while posting is only printed.
     */
    private pgJniTunnel.OnCallback m_eventCB = new pgJniTunnel.OnCallback(){
        public void EventProc(int iEvent, String sParam){
            try{
                Message m = new Message();
                m.what = iEvent;
                m.obj = sParam;
                m_hdrEventCB.sendMessage(m);
            }catch (Exception e){
                e.printStackTrace();
            }

        } // EventProc
    }; // pgJniTunnel.OnCallback

    /**
     * Registers this object as the call handler for "pg_lib_tunnel" and creates the hidden text
     * holders from the application context.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "pg_lib_tunnel");
        channel.setMethodCallHandler(this);
        m_editConnectStatus = new EditText(flutterPluginBinding.getApplicationContext());
        m_editLocalClientAddr = new EditText(flutterPluginBinding.getApplicationContext());

    }

    /**
     * Stops routing incoming calls. The channel field stays set.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * The methods that take an ID expect a non-null argument whose string form is that ID.
     * tunnelStart, connectAdd and getLoginStatus reply with an int, the others with a string.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Object resultM  ;
        if (call.method.equals("getPlatformVersion")) {
            resultM = "Android " + Build.VERSION.RELEASE;
        } else if (call.method.equals("tunnelStart")){
            resultM = TunnelStart(call.arguments.toString());
        } else if (call.method.equals("connectAdd")){
            resultM = ConnectAdd(call.arguments.toString());
        } else if (call.method.equals("loginNow")){
            LoginNow();
            resultM = "LoginNow" ;
        } else if (call.method.equals("peerInfoGet")){
            resultM = "peerInfoGet: " + PeerInfoGet(call.arguments.toString());
        } else if (call.method.equals("tunnelStop")){
            TunnelStop();
            resultM = "TunnelStop!";
        } else if (call.method.equals("connectDelete")){
            ConnectDelete(call.arguments.toString());
            resultM = "ConnectDelete!";
        } else if (call.method.equals("getRemoteIp")){
            resultM = getMessage(call.arguments.toString(),"getRemoteIp") ;
        } else if (call.method.equals("getLocalIp")){
            resultM = getMessage(call.arguments.toString(),"getLocalIp") ;
        } else if (call.method.equals("getAddrRemote")){
            resultM = getMessage(call.arguments.toString(),"getAddrRemote") ;
        } else if (call.method.equals("getAddrLocal")){
            resultM = getMessage(call.arguments.toString(),"getAddrLocal") ;
        } else if (call.method.equals("getType")){
            resultM = getMessage(call.arguments.toString(),"getType") ;
        } else if (call.method.equals("getLoginStatus")){
            resultM = LoginStatusGet();
        }
        else {
            // The return stops success from also being called on a result that has already been
            // answered.
            result.notImplemented();
            return;
        }
        result.success(resultM);
    }

}
