/*
 * Declares the event subscription surface of the system: for each listener type imported here
 * there is exactly one register method and one unregister method, 25 pairs in all, each taking a
 * single listener and returning a boolean. Events span account and login state, device add,
 * delete, rename and online state, alarms, invites, manager and playback connection loss, decoding
 * errors, native crashes and debug output.
 */
package com.nordaren.core.sysInterface;

import listener.AccountRegisteredListener;
import listener.AlarmDownListener;
import listener.AlarmListener;
import listener.DebugListener;
import listener.DevAddListener;
import listener.DevDeleteListener;
import listener.DevOnlineStateListener;
import listener.DevRenameListener;
import listener.FFmpegDecodeErrListener;
import listener.FourGDisconnectListener;
import listener.FrameDateLengthListener;
import listener.InitedListener;
import listener.InviteListener;
import listener.InviteUpAckListener;
import listener.IotOnlineStateListener;
import listener.LoginedListener;
import listener.LogoutedListener;
import listener.MgrConnectTimeoutListener;
import listener.MgrDisconnectListener;
import listener.NativeCrashListener;
import listener.NetTfIndexFileInfoListener;
import listener.PlayDisconnectListener;
import listener.PlaybackCompleteListener;
import listener.PswModifyListener;
import listener.RealPlayWanToLanListener;

/**
 * Register methods come first and unregister methods second, each block ordered by method name, so
 * most pairs are found by looking up the same name in both blocks.
 */
public interface IXmSysEventDistributor
{
  /**
   * The method says 4GMgrDisconnect while its parameter type is FourGDisconnectListener; the
   * matching removal is unregisterOn4GMgrDisconnectListener.
   */
  public abstract boolean registerOn4GMgrDisconnectListener(FourGDisconnectListener listener);
  
  /**
   * Returns a boolean whose meaning this interface leaves to the implementation, the same for
   * every method here.
   */
  public abstract boolean registerOnAccountRegisteredListener(AccountRegisteredListener listener);
  
  public abstract boolean registerOnAlarmDownListener(AlarmDownListener listener);
  
  public abstract boolean registerOnAlarmListener(AlarmListener listener);
  
  public abstract boolean registerOnDebugListener(DebugListener listener);
  
  public abstract boolean registerOnDevAddListener(DevAddListener listener);
  
  public abstract boolean registerOnDevDeleteListener(DevDeleteListener listener);
  
  public abstract boolean registerOnDevOnlineStateListener(DevOnlineStateListener listener);
  
  public abstract boolean registerOnDevRenameListener(DevRenameListener listener);
  
  public abstract boolean registerOnFrameDateLengthListener(FrameDateLengthListener listener);
  
  public abstract boolean registerOnInitedListener(InitedListener listener);
  
  public abstract boolean registerOnInviteListener(InviteListener listener);
  
  public abstract boolean registerOnInviteUpAckListener(InviteUpAckListener listener);
  
  /**
   * IoT online state has its own listener type, distinct from DevOnlineStateListener.
   */
  public abstract boolean registerOnIotOnlineStateListener(IotOnlineStateListener listener);
  
  public abstract boolean registerOnLoginedListener(LoginedListener listener);
  
  public abstract boolean registerOnLogoutedListener(LogoutedListener listener);
  
  /**
   * Manager connect timeout and manager disconnect are separate events with separate listener
   * types.
   */
  public abstract boolean registerOnMgrConnectTimeoutListener(MgrConnectTimeoutListener listener);
  
  public abstract boolean registerOnMgrDisconnectListener(MgrDisconnectListener listener);
  
  /**
   * Its removal method is spelled unregisteOnNativeCrashListener, which sorts to the top of the
   * unregister block.
   */
  public abstract boolean registerOnNativeCrashListener(NativeCrashListener listener);
  
  public abstract boolean registerOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener listener);
  
  /**
   * PlayDisconnectListener and PlaybackCompleteListener are separate types, so a listener for one
   * is not accepted by the other's methods.
   */
  public abstract boolean registerOnPlayDisconnectListener(PlayDisconnectListener listener);
  
  public abstract boolean registerOnPlaybackCompleteListener(PlaybackCompleteListener listener);
  
  public abstract boolean registerOnPswModifyListener(PswModifyListener listener);
  
  /**
   * Its removal method is unregisterRealPlayWanToLanListener, without On, and sits last in the
   * unregister block.
   */
  public abstract boolean registerOnRealPlayWanToLanListener(RealPlayWanToLanListener listener);
  
  /**
   * The method name carries Xm, the parameter type FFmpegDecodeErrListener does not; the removal
   * is unregisterOnXmFFmpegDecodeErrListener.
   */
  public abstract boolean registerOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener listener);
  
  /**
   * Each removal takes the listener object itself, so a caller has to keep the reference it
   * registered in order to pass it here.
   */
  public abstract boolean unregisteOnNativeCrashListener(NativeCrashListener listener);
  
  public abstract boolean unregisterOn4GMgrDisconnectListener(FourGDisconnectListener listener);
  
  public abstract boolean unregisterOnAccountRegisteredListener(AccountRegisteredListener listener);
  
  public abstract boolean unregisterOnAlarmDownListener(AlarmDownListener listener);
  
  public abstract boolean unregisterOnAlarmListener(AlarmListener listener);
  
  public abstract boolean unregisterOnDebugListener(DebugListener listener);
  
  public abstract boolean unregisterOnDevAddListener(DevAddListener listener);
  
  public abstract boolean unregisterOnDevDeleteListener(DevDeleteListener listener);
  
  public abstract boolean unregisterOnDevOnlineStateListener(DevOnlineStateListener listener);
  
  public abstract boolean unregisterOnDevRenameListener(DevRenameListener listener);
  
  public abstract boolean unregisterOnFrameDateLengthListener(FrameDateLengthListener listener);
  
  public abstract boolean unregisterOnInitedListener(InitedListener listener);
  
  public abstract boolean unregisterOnInviteListener(InviteListener listener);
  
  public abstract boolean unregisterOnInviteUpAckListener(InviteUpAckListener listener);
  
  public abstract boolean unregisterOnIotOnlineStateListener(IotOnlineStateListener listener);
  
  public abstract boolean unregisterOnLoginedListener(LoginedListener listener);
  
  public abstract boolean unregisterOnLogoutedListener(LogoutedListener listener);
  
  public abstract boolean unregisterOnMgrConnectTimeoutListener(MgrConnectTimeoutListener listener);
  
  public abstract boolean unregisterOnMgrDisconnectListener(MgrDisconnectListener listener);
  
  public abstract boolean unregisterOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener listener);
  
  public abstract boolean unregisterOnPlayDisconnectListener(PlayDisconnectListener listener);
  
  public abstract boolean unregisterOnPlaybackCompleteListener(PlaybackCompleteListener listener);
  
  public abstract boolean unregisterOnPswModifyListener(PswModifyListener listener);
  
  public abstract boolean unregisterOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener listener);
  
  public abstract boolean unregisterRealPlayWanToLanListener(RealPlayWanToLanListener listener);
}
