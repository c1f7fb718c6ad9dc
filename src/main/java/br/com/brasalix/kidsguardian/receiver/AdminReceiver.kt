package br.com.brasalix.kidsguardian.receiver

import android.app.admin.DeviceAdminReceiver

/** The device-admin component DpmGateway acts as (res/xml/device_admin.xml). */
class AdminReceiver : DeviceAdminReceiver()
