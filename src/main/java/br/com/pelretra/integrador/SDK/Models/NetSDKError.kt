/*
 * Turns integer result codes into named constants, each holding its numeric code and an English
 * message that toString returns. Callers pass a raw Int to from in the companion object, which
 * looks it up in a map built once from every constant and returns NET_ERROR when nothing matches,
 * so the result is never null. Apart from 0 and -1, each code is a 32-bit pattern at or above
 * 0x80000000, written as a Long literal and narrowed with toInt, so each of them is a negative
 * Int. The enum holds no mutable state and needs no set-up before from is called.
 */
package br.com.pelretra.integrador.SDK.Models

/**
 * The code property is the only stored data. name still gives the identifier, such as
 * NET_ILLEGAL_PARAM, while toString gives the message, so "$err" prints the text and err.name
 * prints the constant. Ordinal order is declaration order, not code order: NET_NO_ERROR has
 * ordinal 0 and code 0, NET_ERROR has ordinal 1 and code -1, and NET_SYSTEM_ERROR has ordinal 2
 * and code -2147483647. Sorting constants or using compareTo therefore does not sort by code.
 */
enum class NetSDKError(val code: Int) {
        /**
         * Code 0 is the only non-negative code in the enum, so from(0) is the only call that
         * yields this constant. Every constant here has its own body, so its runtime class is an
         * anonymous subclass of NetSDKError. err.javaClass == NetSDKError::class.java is false for
         * every constant, while err is NetSDKError holds.
         */
        NET_NO_ERROR(0) {
            override fun toString(): String = "No error"
        },

        /**
         * -1 has two roles: it is this constant's code, and through from it is also the answer for
         * any Int that matches no constant. from(-1) and from(12345) both return NET_ERROR, so
         * once a value is converted the original is lost. Keep the raw Int beside the constant
         * wherever it must be logged or passed on.
         */
        NET_ERROR(-1) {
            override fun toString(): String = "Unknown error"
        },

        /**
         * 0x80000001 exceeds Int.MAX_VALUE (0x7FFFFFFF), so the literal is a Long and must be
         * narrowed to fit the Int property. toInt keeps the low 32 bits, giving 0x80000001 -
         * 0x100000000 = -2147483647. The same rule holds for every hex code below: 0x80000000 plus
         * n becomes -2147483648 plus n. An Int taken from a 32-bit source with the high bit set
         * therefore matches the key built here.
         */
        NET_SYSTEM_ERROR(0x80000001L.toInt()) {
            override fun toString(): String = "Windows system error"
        },

        /**
         * Worked narrowing: 0x80000002 is 2147483650 as a Long, and toInt gives -2147483646, so
         * from(-2147483646) returns NET_NETWORK_ERROR. from(2147483650L.toInt()) is the same call.
         * A Long that has not been narrowed cannot be passed to from at all, because its parameter
         * is Int.
         */
        NET_NETWORK_ERROR(0x80000002L.toInt()) {
            override fun toString(): String = "Protocol error it may result from network timeout"
        },

        /**
         * Several messages end with a trailing space, as this one does, and toString returns the
         * string unchanged. Code that matches, trims or joins messages has to allow for that, and
         * comparing constants avoids the question.
         */
        NET_DEV_VER_NOMATCH(0x80000003L.toInt()) {
            override fun toString(): String = "Device protocol does not match "
        },

        /**
         * NET_ERROR_PROXY_INVALID_HANDLE, further down at 0x80000193, has a near-identical message
         * ("handle invalid"). from never merges the two, so a when branch covering handle errors
         * has to name both constants.
         */
        NET_INVALID_HANDLE(0x80000004L.toInt()) {
            override fun toString(): String = "Handle is invalid"
        },

        /**
         * Open and close take adjacent codes 0x80000005 and 0x80000006, which narrow to
         * -2147483643 and -2147483642. ERR_INTERNAL_INVALID_CHANNEL and
         * ERR_INTERNAL_REOPEN_CHANNEL at the end of the list are separate keys under a different
         * prefix.
         */
        NET_OPEN_CHANNEL_ERROR(0x80000005L.toInt()) {
            override fun toString(): String = "Failed to open channel "
        },

        NET_CLOSE_CHANNEL_ERROR(0x80000006L.toInt()) {
            override fun toString(): String = "Failed to close channel "
        },

        /**
         * 0x80000007 narrows to -2147483641, so from(-2147483641) returns this constant.
         * "${NetSDKError.from(-2147483641)}" renders the message including its trailing space.
         */
        NET_ILLEGAL_PARAM(0x80000007L.toInt()) {
            override fun toString(): String = "User parameter is illegal "
        },

        /**
         * NET_SDK_INIT_ERROR (0x80000008) and NET_SDK_UNINIT_ERROR (0x80000009) are adjacent.
         * NET_NO_INIT (0x8000001D) and NET_ERROR_DEVICE_ALREADY_INIT (0x800003F9) are further keys
         * with related wording. from returns only the constant whose code matches exactly, never a
         * related one.
         */
        NET_SDK_INIT_ERROR(0x80000008L.toInt()) {
            override fun toString(): String = "SDK initialization error "
        },

        NET_SDK_UNINIT_ERROR(0x80000009L.toInt()) {
            override fun toString(): String = "SDK clear error "
        },

        NET_RENDER_OPEN_ERROR(0x8000000AL.toInt()) {
            override fun toString(): String = "Error occurs when apply for render resources."
        },

        NET_DEC_OPEN_ERROR(0x8000000BL.toInt()) {
            override fun toString(): String = "Error occurs when opening the decoder library "
        },

        NET_DEC_CLOSE_ERROR(0x8000000CL.toInt()) {
            override fun toString(): String = "Error occurs when closing the decoder library "
        },

        NET_MULTIPLAY_NOCHANNEL(0x8000000DL.toInt()) {
            override fun toString(): String = "The detected channel number is 0 in multiple-channel preview. "
        },

        NET_TALK_INIT_ERROR(0x8000000EL.toInt()) {
            override fun toString(): String = "Failed to initialize record library "
        },

        NET_TALK_NOT_INIT(0x8000000FL.toInt()) {
            override fun toString(): String = "The record library has not been initialized"
        },

        NET_TALK_SENDDATA_ERROR(0x80000010L.toInt()) {
            override fun toString(): String = "Error occurs when sending out audio data "
        },

        NET_REAL_ALREADY_SAVING(0x80000011L.toInt()) {
            override fun toString(): String = "The real-time has been protected."
        },

        NET_NOT_SAVING(0x80000012L.toInt()) {
            override fun toString(): String = "The real-time data has not been save."
        },

        NET_OPEN_FILE_ERROR(0x80000013L.toInt()) {
            override fun toString(): String = "Error occurs when opening the file."
        },

        NET_PTZ_SET_TIMER_ERROR(0x80000014L.toInt()) {
            override fun toString(): String = "Failed to enable PTZ to control timer."
        },

        NET_RETURN_DATA_ERROR(0x80000015L.toInt()) {
            override fun toString(): String = "Error occurs when verify returned data."
        },

        /**
         * NET_ERROR_INSUFFICIENT_INTERAL_BUF at 0x80000206 carries similar wording but is a
         * separate key; the two codes are 496 apart.
         */
        NET_INSUFFICIENT_BUFFER(0x80000016L.toInt()) {
            override fun toString(): String = "There is no sufficient buffer."
        },

        NET_NOT_SUPPORTED(0x80000017L.toInt()) {
            override fun toString(): String = "The current SDK does not support this fucntion."
        },

        /**
         * This message is word for word the one on NET_EMPTY_LIST (0x8000001F). The two constants
         * are distinct and have distinct codes, so a string returned by toString cannot be mapped
         * back to a single constant.
         */
        NET_NO_RECORD_FOUND(0x80000018L.toInt()) {
            override fun toString(): String = "There is no searched result."
        },

        NET_NOT_AUTHORIZED(0x80000019L.toInt()) {
            override fun toString(): String = "You have no operation right."
        },

        NET_NOT_NOW(0x8000001AL.toInt()) {
            override fun toString(): String = "Can not operate right now. "
        },

        NET_NO_TALK_CHANNEL(0x8000001BL.toInt()) {
            override fun toString(): String = "There is no audio talk channel."
        },

        NET_NO_AUDIO(0x8000001CL.toInt()) {
            override fun toString(): String = "There is no audio."
        },

        NET_NO_INIT(0x8000001DL.toInt()) {
            override fun toString(): String = "The network SDK has not been initialized."
        },

        /**
         * The message reports a completion, yet the code is negative like each of its neighbours.
         * A code < 0 test therefore groups this constant with the failures, and only a check
         * against the constant itself separates it.
         */
        NET_DOWNLOAD_END(0x8000001EL.toInt()) {
            override fun toString(): String = "The download completed."
        },

        NET_EMPTY_LIST(0x8000001FL.toInt()) {
            override fun toString(): String = "There is no searched result."
        },

        /**
         * The first GETCFG run starts here and runs with consecutive codes from 0x80000020 to
         * 0x80000034. NET_ERROR_GETCFG_SESSION sits alone at 0x80000055, and a second GETCFG run
         * starts at 0x8000012C. A numeric range check alone cannot recognise every get failure;
         * the name prefix is the only shared marker.
         */
        NET_ERROR_GETCFG_SYSATTR(0x80000020L.toInt()) {
            override fun toString(): String = "Failed to get system property setup."
        },

        NET_ERROR_GETCFG_SERIAL(0x80000021L.toInt()) {
            override fun toString(): String = "Failed to get SN."
        },

        NET_ERROR_GETCFG_GENERAL(0x80000022L.toInt()) {
            override fun toString(): String = "Failed to get general property."
        },

        NET_ERROR_GETCFG_DSPCAP(0x80000023L.toInt()) {
            override fun toString(): String = "Failed to get DSP capacity description."
        },

        NET_ERROR_GETCFG_NETCFG(0x80000024L.toInt()) {
            override fun toString(): String = "Failed to get network channel setup."
        },

        NET_ERROR_GETCFG_CHANNAME(0x80000025L.toInt()) {
            override fun toString(): String = "Failed to get channel name."
        },

        NET_ERROR_GETCFG_VIDEO(0x80000026L.toInt()) {
            override fun toString(): String = "Failed to get video property."
        },

        NET_ERROR_GETCFG_RECORD(0x80000027L.toInt()) {
            override fun toString(): String = "Failed to get record setup"
        },

        NET_ERROR_GETCFG_PRONAME(0x80000028L.toInt()) {
            override fun toString(): String = "Failed to get decoder protocol name "
        },

        NET_ERROR_GETCFG_FUNCNAME(0x80000029L.toInt()) {
            override fun toString(): String = "Failed to get 232 COM function name."
        },

        NET_ERROR_GETCFG_485DECODER(0x8000002AL.toInt()) {
            override fun toString(): String = "Failed to get decoder property"
        },

        NET_ERROR_GETCFG_232COM(0x8000002BL.toInt()) {
            override fun toString(): String = "Failed to get 232 COM setup"
        },

        NET_ERROR_GETCFG_ALARMIN(0x8000002CL.toInt()) {
            override fun toString(): String = "Failed to get external alarm input setup"
        },

        NET_ERROR_GETCFG_ALARMDET(0x8000002DL.toInt()) {
            override fun toString(): String = "Failed to get motion detection alarm"
        },

        NET_ERROR_GETCFG_SYSTIME(0x8000002EL.toInt()) {
            override fun toString(): String = "Failed to get device time"
        },

        NET_ERROR_GETCFG_PREVIEW(0x8000002FL.toInt()) {
            override fun toString(): String = "Failed to get preview parameter"
        },

        NET_ERROR_GETCFG_AUTOMT(0x80000030L.toInt()) {
            override fun toString(): String = "Failed to get audio maintenance setup"
        },

        NET_ERROR_GETCFG_VIDEOMTRX(0x80000031L.toInt()) {
            override fun toString(): String = "Failed to get video matrix setup"
        },

        NET_ERROR_GETCFG_COVER(0x80000032L.toInt()) {
            override fun toString(): String = "Failed to get privacy mask zone setup"
        },

        NET_ERROR_GETCFG_WATERMAKE(0x80000033L.toInt()) {
            override fun toString(): String = "Failed to get video watermark setup"
        },

        NET_ERROR_GETCFG_MULTICAST(0x80000034L.toInt()) {
            override fun toString(): String = "Failed to get config, omulticast port by channel"
        },

        /**
         * Codes 0x80000035 and 0x80000036 have no constant, so from on either narrowed value
         * returns NET_ERROR. The SETCFG run starting here covers 0x80000037 to 0x8000004C. The
         * offset from a GETCFG constant to its SETCFG partner is not fixed: GENERAL moves from
         * 0x22 to 0x37, NETCFG from 0x24 to 0x38, and SYSTIME from 0x2E to 0x40. One code cannot
         * be computed from the other.
         */
        NET_ERROR_SETCFG_GENERAL(0x80000037L.toInt()) {
            override fun toString(): String = "Failed to modify general property"
        },

        NET_ERROR_SETCFG_NETCFG(0x80000038L.toInt()) {
            override fun toString(): String = "Failed to modify channel setup"
        },

        NET_ERROR_SETCFG_CHANNAME(0x80000039L.toInt()) {
            override fun toString(): String = "Failed to modify channel name"
        },

        NET_ERROR_SETCFG_VIDEO(0x8000003AL.toInt()) {
            override fun toString(): String = "Failed to modify video channel "
        },

        NET_ERROR_SETCFG_RECORD(0x8000003BL.toInt()) {
            override fun toString(): String = "Failed to modify record setup "
        },

        NET_ERROR_SETCFG_485DECODER(0x8000003CL.toInt()) {
            override fun toString(): String = "Failed to modify decoder property "
        },

        NET_ERROR_SETCFG_232COM(0x8000003DL.toInt()) {
            override fun toString(): String = "Failed to modify 232 COM setup "
        },

        NET_ERROR_SETCFG_ALARMIN(0x8000003EL.toInt()) {
            override fun toString(): String = "Failed to modify external input alarm setup"
        },

        NET_ERROR_SETCFG_ALARMDET(0x8000003FL.toInt()) {
            override fun toString(): String = "Failed to modify motion detection alarm setup "
        },

        /**
         * The partner NET_ERROR_GETCFG_SYSTIME is 0x8000002E, which is 18 below this code. The
         * other pairs in these two runs use different distances, as traced above.
         */
        NET_ERROR_SETCFG_SYSTIME(0x80000040L.toInt()) {
            override fun toString(): String = "Failed to modify device time "
        },

        NET_ERROR_SETCFG_PREVIEW(0x80000041L.toInt()) {
            override fun toString(): String = "Failed to modify preview parameter"
        },

        NET_ERROR_SETCFG_AUTOMT(0x80000042L.toInt()) {
            override fun toString(): String = "Failed to modify auto maintenance setup "
        },

        NET_ERROR_SETCFG_VIDEOMTRX(0x80000043L.toInt()) {
            override fun toString(): String = "Failed to modify video matrix setup "
        },

        NET_ERROR_SETCFG_COVER(0x80000044L.toInt()) {
            override fun toString(): String = "Failed to modify privacy mask zone"
        },

        NET_ERROR_SETCFG_WATERMAKE(0x80000045L.toInt()) {
            override fun toString(): String = "Failed to modify video watermark setup "
        },

        NET_ERROR_SETCFG_WLAN(0x80000046L.toInt()) {
            override fun toString(): String = "Failed to modify wireless network information "
        },

        NET_ERROR_SETCFG_WLANDEV(0x80000047L.toInt()) {
            override fun toString(): String = "Failed to select wireless network device"
        },

        NET_ERROR_SETCFG_REGISTER(0x80000048L.toInt()) {
            override fun toString(): String = "Failed to modify the actively registration parameter setup."
        },

        NET_ERROR_SETCFG_CAMERA(0x80000049L.toInt()) {
            override fun toString(): String = "Failed to modify camera property"
        },

        NET_ERROR_SETCFG_INFRARED(0x8000004AL.toInt()) {
            override fun toString(): String = "Failed to modify IR alarm setup"
        },

        NET_ERROR_SETCFG_SOUNDALARM(0x8000004BL.toInt()) {
            override fun toString(): String = "Failed to modify audio alarm setup"
        },

        NET_ERROR_SETCFG_STORAGE(0x8000004CL.toInt()) {
            override fun toString(): String = "Failed to modify storage position setup"
        },

        NET_AUDIOENCODE_NOTINIT(0x8000004DL.toInt()) {
            override fun toString(): String = "The audio encode port has not been successfully initialized. "
        },

        NET_DATA_TOOLONGH(0x8000004EL.toInt()) {
            override fun toString(): String = "The data are too long."
        },

        /**
         * Three constants carry unsupported-operation messages: NET_NOT_SUPPORTED (0x80000017),
         * this one (0x8000004F) and NET_ERROR_UNSUPPORTED (0x80000190). from returns whichever
         * constant matches the code, so a caller that treats them alike must list all three.
         */
        NET_UNSUPPORTED(0x8000004FL.toInt()) {
            override fun toString(): String = "The device does not support current operation. "
        },

        NET_DEVICE_BUSY(0x80000050L.toInt()) {
            override fun toString(): String = "Device resources is not sufficient."
        },

        NET_SERVER_STARTED(0x80000051L.toInt()) {
            override fun toString(): String = "The server has boot up "
        },

        NET_SERVER_STOPPED(0x80000052L.toInt()) {
            override fun toString(): String = "The server has not fully boot up "
        },

        NET_LISTER_INCORRECT_SERIAL(0x80000053L.toInt()) {
            override fun toString(): String = "Input serial number is not correct."
        },

        NET_QUERY_DISKINFO_FAILED(0x80000054L.toInt()) {
            override fun toString(): String = "Failed to get HDD information."
        },

        /**
         * This GETCFG constant sits between NET_QUERY_DISKINFO_FAILED and
         * NET_USER_FLASEPWD_TRYTIME, outside both GETCFG runs. Its code 0x80000055 narrows to
         * -2147483563.
         */
        NET_ERROR_GETCFG_SESSION(0x80000055L.toInt()) {
            override fun toString(): String = "Failed to get connect session information."
        },

        NET_USER_FLASEPWD_TRYTIME(0x80000056L.toInt()) {
            override fun toString(): String = "The password you typed is incorrect. You have exceeded the maximum number of retries."
        },

        /**
         * No constant exists for 0x80000057 through 0x80000063, thirteen values, so each of them
         * falls through to NET_ERROR in from. The LOGIN_ERROR run starts here at 0x80000064, which
         * narrows to -2147483548.
         */
        NET_LOGIN_ERROR_PASSWORD(0x80000064L.toInt()) {
            override fun toString(): String = "Password is not correct"
        },

        /**
         * NET_USER_NOEXIST at 0x80000093 has the same message apart from a final period. A string
         * comparison between the two messages fails, and the two constants differ as well.
         */
        NET_LOGIN_ERROR_USER(0x80000065L.toInt()) {
            override fun toString(): String = "The account does not exist"
        },

        NET_LOGIN_ERROR_TIMEOUT(0x80000066L.toInt()) {
            override fun toString(): String = "Time out for log in returned value."
        },

        NET_LOGIN_ERROR_RELOGGIN(0x80000067L.toInt()) {
            override fun toString(): String = "The account has logged in "
        },

        NET_LOGIN_ERROR_LOCKED(0x80000068L.toInt()) {
            override fun toString(): String = "The account has been locked"
        },

        NET_LOGIN_ERROR_BLACKLIST(0x80000069L.toInt()) {
            override fun toString(): String = "The account has been in the black list"
        },

        NET_LOGIN_ERROR_BUSY(0x8000006AL.toInt()) {
            override fun toString(): String = "Resources are not sufficient. System is busy now."
        },

        /**
         * NET_LOGIN_ERROR_TIMEOUT (0x80000066) also uses timeout wording in its message. The two
         * remain separate constants with separate codes, so code that reacts to login timeouts
         * needs to name both.
         */
        NET_LOGIN_ERROR_CONNECT(0x8000006BL.toInt()) {
            override fun toString(): String = "Time out. Please check network and try again."
        },

        NET_LOGIN_ERROR_NETWORK(0x8000006CL.toInt()) {
            override fun toString(): String = "Network connection failed."
        },

        NET_LOGIN_ERROR_SUBCONNECT(0x8000006DL.toInt()) {
            override fun toString(): String = "Successfully logged in the device but can not create video channel. Please check network connection."
        },

        NET_LOGIN_ERROR_MAXCONNECT(0x8000006EL.toInt()) {
            override fun toString(): String = "exceed the max connect number"
        },

        NET_LOGIN_ERROR_PROTOCOL3_ONLY(0x8000006FL.toInt()) {
            override fun toString(): String = "protocol 3 support"
        },

        NET_LOGIN_ERROR_UKEY_LOST(0x80000070L.toInt()) {
            override fun toString(): String = "There is no USB or USB info error"
        },

        NET_LOGIN_ERROR_NO_AUTHORIZED(0x80000071L.toInt()) {
            override fun toString(): String = "Client-end IP address has no right to login"
        },

        /**
         * Codes 0x80000072, 0x80000073 and 0x80000074 are not listed, so from returns NET_ERROR
         * for them before this constant at 0x80000075. The message overlaps
         * NET_LOGIN_ERROR_PASSWORD and NET_LOGIN_ERROR_USER, but the code alone decides which
         * constant comes back.
         */
        NET_LOGIN_ERROR_USER_OR_PASSOWRD(0x80000075L.toInt()) {
            override fun toString(): String = "user or password error "
        },

        /**
         * 0x80000076 and 0x80000077 are unassigned. The RENDER run then covers 0x80000078 to
         * 0x80000081 without gaps, ten constants in all. The other two RENDER-named constants, at
         * 0x8000000A and 0x8000019E, sit outside this run.
         */
        NET_RENDER_SOUND_ON_ERROR(0x80000078L.toInt()) {
            override fun toString(): String = "Error occurs when Render library open audio."
        },

        NET_RENDER_SOUND_OFF_ERROR(0x80000079L.toInt()) {
            override fun toString(): String = "Error occurs when Render library close audio "
        },

        NET_RENDER_SET_VOLUME_ERROR(0x8000007AL.toInt()) {
            override fun toString(): String = "Error occurs when Render library control volume"
        },

        NET_RENDER_ADJUST_ERROR(0x8000007BL.toInt()) {
            override fun toString(): String = "Error occurs when Render library set video parameter"
        },

        NET_RENDER_PAUSE_ERROR(0x8000007CL.toInt()) {
            override fun toString(): String = "Error occurs when Render library pause play"
        },

        NET_RENDER_SNAP_ERROR(0x8000007DL.toInt()) {
            override fun toString(): String = "Render library snapshot error"
        },

        NET_RENDER_STEP_ERROR(0x8000007EL.toInt()) {
            override fun toString(): String = "Render library stepper error"
        },

        NET_RENDER_FRAMERATE_ERROR(0x8000007FL.toInt()) {
            override fun toString(): String = "Error occurs when Render library set frame rate."
        },

        NET_RENDER_DISPLAYREGION_ERROR(0x80000080L.toInt()) {
            override fun toString(): String = "Error occurs when Render lib setting show region"
        },

        NET_RENDER_GETOSDTIME_ERROR(0x80000081L.toInt()) {
            override fun toString(): String = "An error occurred when Render library getting current play time"
        },

        /**
         * 0x80000082 through 0x8000008B, ten values, have no constant. The group and user
         * management run spans 0x8000008C to 0x80000098. The group-count and user-count limits
         * appear much later as NET_GROUP_OVERSUPPORTNUM and NET_USER_OVERSUPPORTNUM, at 0x80000166
         * and 0x80000167.
         */
        NET_GROUP_EXIST(0x8000008CL.toInt()) {
            override fun toString(): String = "Group name has been existed."
        },

        NET_GROUP_NOEXIST(0x8000008DL.toInt()) {
            override fun toString(): String = "The group name does not exist. "
        },

        NET_GROUP_RIGHTOVER(0x8000008EL.toInt()) {
            override fun toString(): String = "The group right exceeds the right list!"
        },

        NET_GROUP_HAVEUSER(0x8000008FL.toInt()) {
            override fun toString(): String = "The group can not be removed since there is user in it!"
        },

        NET_GROUP_RIGHTUSE(0x80000090L.toInt()) {
            override fun toString(): String = "The user has used one of the group right. It can not be removed. "
        },

        NET_GROUP_SAMENAME(0x80000091L.toInt()) {
            override fun toString(): String = "New group name has been existed"
        },

        NET_USER_EXIST(0x80000092L.toInt()) {
            override fun toString(): String = "The user name has been existed"
        },

        NET_USER_NOEXIST(0x80000093L.toInt()) {
            override fun toString(): String = "The account does not exist."
        },

        NET_USER_RIGHTOVER(0x80000094L.toInt()) {
            override fun toString(): String = "User right exceeds the group right. "
        },

        NET_USER_PWD(0x80000095L.toInt()) {
            override fun toString(): String = "Reserved account. It does not allow to be modified."
        },

        /**
         * The message matches NET_LOGIN_ERROR_PASSWORD (0x80000064) except for the capital first
         * letter. A case-sensitive comparison of the two strings is false, and the constants are
         * separate keys in the map.
         */
        NET_USER_FLASEPWD(0x80000096L.toInt()) {
            override fun toString(): String = "password is not correct"
        },

        NET_USER_NOMATCHING(0x80000097L.toInt()) {
            override fun toString(): String = "Password is invalid"
        },

        NET_USER_INUSE(0x80000098L.toInt()) {
            override fun toString(): String = "account in use"
        },

        /**
         * Every code from 0x80000099 to 0x8000012B is unassigned, so from returns NET_ERROR across
         * that span. The second GETCFG run begins here at 0x8000012C, which narrows to
         * -2147483348. From this point the constants run without gaps up to 0x80000167.
         */
        NET_ERROR_GETCFG_ETHERNET(0x8000012CL.toInt()) {
            override fun toString(): String = "Failed to get network card setup."
        },

        NET_ERROR_GETCFG_WLAN(0x8000012DL.toInt()) {
            override fun toString(): String = "Failed to get wireless network information."
        },

        NET_ERROR_GETCFG_WLANDEV(0x8000012EL.toInt()) {
            override fun toString(): String = "Failed to get wireless network device."
        },

        NET_ERROR_GETCFG_REGISTER(0x8000012FL.toInt()) {
            override fun toString(): String = "Failed to get actively registration parameter."
        },

        NET_ERROR_GETCFG_CAMERA(0x80000130L.toInt()) {
            override fun toString(): String = "Failed to get camera property "
        },

        NET_ERROR_GETCFG_INFRARED(0x80000131L.toInt()) {
            override fun toString(): String = "Failed to get IR alarm setup"
        },

        NET_ERROR_GETCFG_SOUNDALARM(0x80000132L.toInt()) {
            override fun toString(): String = "Failed to get audio alarm setup"
        },

        NET_ERROR_GETCFG_STORAGE(0x80000133L.toInt()) {
            override fun toString(): String = "Failed to get storage position "
        },

        NET_ERROR_GETCFG_MAIL(0x80000134L.toInt()) {
            override fun toString(): String = "Failed to get mail setup."
        },

        /**
         * Busy conditions are spread over three keys: NET_DEVICE_BUSY (0x80000050), this one
         * (0x80000135) and NET_ERROR_DEVICE_STATUS_BUSY (0x800001FF). A when branch for "busy" has
         * to name each of them.
         */
        NET_CONFIG_DEVBUSY(0x80000135L.toInt()) {
            override fun toString(): String = "Can not set right now. "
        },

        NET_CONFIG_DATAILLEGAL(0x80000136L.toInt()) {
            override fun toString(): String = "The configuration setup data are illegal."
        },

        /**
         * From here to NET_ERROR_SETCFG_RECORDLEN, GET and SET constants alternate in pairs with
         * adjacent codes. For example, DST get is 0x80000137 and DST set is 0x80000138, so a SET
         * code is its GET partner plus one. The pattern does not hold throughout, as the next few
         * groups show.
         */
        NET_ERROR_GETCFG_DST(0x80000137L.toInt()) {
            override fun toString(): String = "Failed to get DST setup"
        },

        NET_ERROR_SETCFG_DST(0x80000138L.toInt()) {
            override fun toString(): String = "Failed to set DST "
        },

        NET_ERROR_GETCFG_VIDEO_OSD(0x80000139L.toInt()) {
            override fun toString(): String = "Failed to get video osd setup."
        },

        NET_ERROR_SETCFG_VIDEO_OSD(0x8000013AL.toInt()) {
            override fun toString(): String = "Failed to set video osd "
        },

        /**
         * \\ is an escaped backslash, so the returned message contains one backslash between CDMA
         * and GPRS. The SET counterpart below behaves the same way.
         */
        NET_ERROR_GETCFG_GPRSCDMA(0x8000013BL.toInt()) {
            override fun toString(): String = "Failed to get CDMA\\GPRS configuration"
        },

        NET_ERROR_SETCFG_GPRSCDMA(0x8000013CL.toInt()) {
            override fun toString(): String = "Failed to set CDMA\\GPRS configuration"
        },

        NET_ERROR_GETCFG_IPFILTER(0x8000013DL.toInt()) {
            override fun toString(): String = "Failed to get IP Filter configuration"
        },

        NET_ERROR_SETCFG_IPFILTER(0x8000013EL.toInt()) {
            override fun toString(): String = "Failed to set IP Filter configuration"
        },

        NET_ERROR_GETCFG_TALKENCODE(0x8000013FL.toInt()) {
            override fun toString(): String = "Failed to get Talk Encode configuration"
        },

        NET_ERROR_SETCFG_TALKENCODE(0x80000140L.toInt()) {
            override fun toString(): String = "Failed to set Talk Encode configuration"
        },

        NET_ERROR_GETCFG_RECORDLEN(0x80000141L.toInt()) {
            override fun toString(): String = "Failed to get The length of the video package configuration"
        },

        NET_ERROR_SETCFG_RECORDLEN(0x80000142L.toInt()) {
            override fun toString(): String = "Failed to set The length of the video package configuration"
        },

        /**
         * This constant, at 0x80000143, breaks the alternating GET/SET pattern. Codes 0x80000144
         * to 0x80000146 are autoregister operations, and the pairs resume with MMS at 0x80000147
         * and 0x80000148.
         */
        NET_DONT_SUPPORT_SUBAREA(0x80000143L.toInt()) {
            override fun toString(): String = "Not support Network hard disk partition"
        },

        NET_ERROR_GET_AUTOREGSERVER(0x80000144L.toInt()) {
            override fun toString(): String = "Failed to get the register server information"
        },

        NET_ERROR_CONTROL_AUTOREGISTER(0x80000145L.toInt()) {
            override fun toString(): String = "Failed to control actively registration"
        },

        NET_ERROR_DISCONNECT_AUTOREGISTER(0x80000146L.toInt()) {
            override fun toString(): String = "Failed to disconnect actively registration"
        },

        NET_ERROR_GETCFG_MMS(0x80000147L.toInt()) {
            override fun toString(): String = "Failed to get mms configuration"
        },

        NET_ERROR_SETCFG_MMS(0x80000148L.toInt()) {
            override fun toString(): String = "Failed to set mms configuration"
        },

        NET_ERROR_GETCFG_SMSACTIVATION(0x80000149L.toInt()) {
            override fun toString(): String = "Failed to get SMS configuration"
        },

        NET_ERROR_SETCFG_SMSACTIVATION(0x8000014AL.toInt()) {
            override fun toString(): String = "Failed to set SMS configuration"
        },

        NET_ERROR_GETCFG_DIALINACTIVATION(0x8000014BL.toInt()) {
            override fun toString(): String = "Failed to get activation of a wireless connection"
        },

        NET_ERROR_SETCFG_DIALINACTIVATION(0x8000014CL.toInt()) {
            override fun toString(): String = "Failed to set activation of a wireless connection"
        },

        NET_ERROR_GETCFG_VIDEOOUT(0x8000014DL.toInt()) {
            override fun toString(): String = "Failed to get the parameter of video output"
        },

        NET_ERROR_SETCFG_VIDEOOUT(0x8000014EL.toInt()) {
            override fun toString(): String = "Failed to set the configuration of video output"
        },

        NET_ERROR_GETCFG_OSDENABLE(0x8000014FL.toInt()) {
            override fun toString(): String = "Failed to get osd overlay enabling"
        },

        NET_ERROR_SETCFG_OSDENABLE(0x80000150L.toInt()) {
            override fun toString(): String = "Failed to set OSD overlay enabling"
        },

        /**
         * This SET constant at 0x80000151 has no GET partner. The TVADJUST pair that follows
         * starts on an even code (0x80000152), unlike the earlier pairs that start on odd codes,
         * so pairing by parity does not work either.
         */
        NET_ERROR_SETCFG_ENCODERINFO(0x80000151L.toInt()) {
            override fun toString(): String = "Failed to set digital input configuration of front encoders"
        },

        NET_ERROR_GETCFG_TVADJUST(0x80000152L.toInt()) {
            override fun toString(): String = "Failed to get TV adjust configuration"
        },

        NET_ERROR_SETCFG_TVADJUST(0x80000153L.toInt()) {
            override fun toString(): String = "Failed to set TV adjust configuration"
        },

        /**
         * This key is separate from NET_LOGIN_ERROR_CONNECT (0x8000006B) and
         * NET_LOGIN_ERROR_NETWORK (0x8000006C), which also describe connection failures. Each has
         * its own entry in the map.
         */
        NET_ERROR_CONNECT_FAILED(0x80000154L.toInt()) {
            override fun toString(): String = "Failed to request to establish a connection"
        },

        NET_ERROR_SETCFG_BURNFILE(0x80000155L.toInt()) {
            override fun toString(): String = "Failed to request to upload burn files"
        },

        NET_ERROR_SNIFFER_GETCFG(0x80000156L.toInt()) {
            override fun toString(): String = "Failed to get capture configuration information"
        },

        NET_ERROR_SNIFFER_SETCFG(0x80000157L.toInt()) {
            override fun toString(): String = "Failed to set capture configuration information"
        },

        NET_ERROR_DOWNLOADRATE_GETCFG(0x80000158L.toInt()) {
            override fun toString(): String = "Failed to get download restrictions information"
        },

        NET_ERROR_DOWNLOADRATE_SETCFG(0x80000159L.toInt()) {
            override fun toString(): String = "Failed to set download restrictions information"
        },

        NET_ERROR_SEARCH_TRANSCOM(0x8000015AL.toInt()) {
            override fun toString(): String = "Failed to query serial port parameters"
        },

        NET_ERROR_GETCFG_POINT(0x8000015BL.toInt()) {
            override fun toString(): String = "Failed to get the preset info"
        },

        NET_ERROR_SETCFG_POINT(0x8000015CL.toInt()) {
            override fun toString(): String = "Failed to set the preset info"
        },

        NET_SDK_LOGOUT_ERROR(0x8000015DL.toInt()) {
            override fun toString(): String = "SDK log out the device abnormally"
        },

        NET_ERROR_GET_VEHICLE_CFG(0x8000015EL.toInt()) {
            override fun toString(): String = "Failed to get vehicle configuration"
        },

        NET_ERROR_SET_VEHICLE_CFG(0x8000015FL.toInt()) {
            override fun toString(): String = "Failed to set vehicle configuration"
        },

        NET_ERROR_GET_ATM_OVERLAY_CFG(0x80000160L.toInt()) {
            override fun toString(): String = "Failed to get ATM overlay configuration"
        },

        NET_ERROR_SET_ATM_OVERLAY_CFG(0x80000161L.toInt()) {
            override fun toString(): String = "Failed to set ATM overlay configuration"
        },

        NET_ERROR_GET_ATM_OVERLAY_ABILITY(0x80000162L.toInt()) {
            override fun toString(): String = "Failed to get ATM overlay ability"
        },

        NET_ERROR_GET_DECODER_TOUR_CFG(0x80000163L.toInt()) {
            override fun toString(): String = "Failed to get decoder tour configuration"
        },

        NET_ERROR_SET_DECODER_TOUR_CFG(0x80000164L.toInt()) {
            override fun toString(): String = "Failed to set decoder tour configuration"
        },

        NET_ERROR_CTRL_DECODER_TOUR(0x80000165L.toInt()) {
            override fun toString(): String = "Failed to control decoder tour"
        },

        /**
         * These two limits close the run that began at 0x8000012C. 0x80000168 to 0x8000016F have
         * no constant, so from returns NET_ERROR for them.
         */
        NET_GROUP_OVERSUPPORTNUM(0x80000166L.toInt()) {
            override fun toString(): String = "Beyond the device supports for the largest number of user groups"
        },

        NET_USER_OVERSUPPORTNUM(0x80000167L.toInt()) {
            override fun toString(): String = "Beyond the device supports for the largest number of users "
        },

        /**
         * The next run starts here at 0x80000170, which narrows to -2147483280, and continues
         * without gaps up to 0x800001AA.
         */
        NET_ERROR_GET_SIP_CFG(0x80000170L.toInt()) {
            override fun toString(): String = "Failed to get SIP configuration"
        },

        NET_ERROR_SET_SIP_CFG(0x80000171L.toInt()) {
            override fun toString(): String = "Failed to set SIP configuration"
        },

        NET_ERROR_GET_SIP_ABILITY(0x80000172L.toInt()) {
            override fun toString(): String = "Failed to get SIP capability"
        },

        NET_ERROR_GET_WIFI_AP_CFG(0x80000173L.toInt()) {
            // The single quotes are ordinary characters in a Kotlin string and appear in the
            // message as written. The SET message below also ends in two spaces.
            override fun toString(): String = "Failed to get 'WIFI ap' configuration "
        },

        NET_ERROR_SET_WIFI_AP_CFG(0x80000174L.toInt()) {
            override fun toString(): String = "Failed to set 'WIFI ap' configuration  "
        },

        NET_ERROR_GET_DECODE_POLICY(0x80000175L.toInt()) {
            override fun toString(): String = "Failed to get decode policy "
        },

        NET_ERROR_SET_DECODE_POLICY(0x80000176L.toInt()) {
            override fun toString(): String = "Failed to set decode policy "
        },

        /**
         * The six NET_ERROR_TALK_ constants span 0x80000177 to 0x8000017C. NET_TALK_INIT_ERROR,
         * NET_TALK_NOT_INIT and NET_TALK_SENDDATA_ERROR near the top use a different prefix, so a
         * name-prefix test for NET_ERROR_TALK_ would not match them.
         */
        NET_ERROR_TALK_REJECT(0x80000177L.toInt()) {
            override fun toString(): String = "refuse talk"
        },

        NET_ERROR_TALK_OPENED(0x80000178L.toInt()) {
            override fun toString(): String = "talk has opened by other client"
        },

        NET_ERROR_TALK_RESOURCE_CONFLICIT(0x80000179L.toInt()) {
            override fun toString(): String = "resource conflict"
        },

        NET_ERROR_TALK_UNSUPPORTED_ENCODE(0x8000017AL.toInt()) {
            override fun toString(): String = "unsupported encode type"
        },

        NET_ERROR_TALK_RIGHTLESS(0x8000017BL.toInt()) {
            override fun toString(): String = "no right"
        },

        NET_ERROR_TALK_FAILED(0x8000017CL.toInt()) {
            override fun toString(): String = "request failed"
        },

        NET_ERROR_GET_MACHINE_CFG(0x8000017DL.toInt()) {
            override fun toString(): String = "Failed to get device relative config"
        },

        NET_ERROR_SET_MACHINE_CFG(0x8000017EL.toInt()) {
            override fun toString(): String = "Failed to set device relative config"
        },

        NET_ERROR_GET_DATA_FAILED(0x8000017FL.toInt()) {
            override fun toString(): String = "get data failed"
        },

        NET_ERROR_MAC_VALIDATE_FAILED(0x80000180L.toInt()) {
            override fun toString(): String = "MAC validate failed"
        },

        NET_ERROR_GET_INSTANCE(0x80000181L.toInt()) {
            override fun toString(): String = "Failed to get server instance "
        },

        NET_ERROR_JSON_REQUEST(0x80000182L.toInt()) {
            override fun toString(): String = "Generated json string is error"
        },

        NET_ERROR_JSON_RESPONSE(0x80000183L.toInt()) {
            override fun toString(): String = "The responding json string is error"
        },

        NET_ERROR_VERSION_HIGHER(0x80000184L.toInt()) {
            override fun toString(): String = "The protocol version is lower than current version"
        },

        NET_SPARE_NO_CAPACITY(0x80000185L.toInt()) {
            override fun toString(): String = "Hotspare disk operation failed. The capacity is low"
        },

        NET_ERROR_SOURCE_IN_USE(0x80000186L.toInt()) {
            override fun toString(): String = "Display source is used by other output"
        },

        NET_ERROR_REAVE(0x80000187L.toInt()) {
            override fun toString(): String = "advanced users grab low-level user resource"
        },

        NET_ERROR_NETFORBID(0x80000188L.toInt()) {
            override fun toString(): String = "net forbid"
        },

        NET_ERROR_GETCFG_MACFILTER(0x80000189L.toInt()) {
            override fun toString(): String = "get MAC filter configuration error"
        },

        NET_ERROR_SETCFG_MACFILTER(0x8000018AL.toInt()) {
            override fun toString(): String = "set MAC filter configuration error"
        },

        NET_ERROR_GETCFG_IPMACFILTER(0x8000018BL.toInt()) {
            override fun toString(): String = "get IP/MAC filter configuration error"
        },

        NET_ERROR_SETCFG_IPMACFILTER(0x8000018CL.toInt()) {
            override fun toString(): String = "set IP/MAC filter configuration error"
        },

        /**
         * Timeout-like conditions also appear as NET_ERROR_REMOTE_REQUEST_TIMEOUT (0x800001A4),
         * NET_ERROR_SECURITY_CODE_TIMEOUT (0x800003FB) and NET_LOGIN_ERROR_TIMEOUT (0x80000066).
         * This key is 0x8000018D, narrowing to -2147483251.
         */
        NET_ERROR_OPERATION_OVERTIME(0x8000018DL.toInt()) {
            override fun toString(): String = "operation over time "
        },

        NET_ERROR_SENIOR_VALIDATE_FAILED(0x8000018EL.toInt()) {
            override fun toString(): String = "senior validation failure"
        },

        NET_ERROR_DEVICE_ID_NOT_EXIST(0x8000018FL.toInt()) {
            override fun toString(): String = "device ID is not exist"
        },

        NET_ERROR_UNSUPPORTED(0x80000190L.toInt()) {
            override fun toString(): String = "unsupport operation"
        },

        /**
         * The proxy group occupies five consecutive codes, 0x80000191 to 0x80000195, narrowing to
         * -2147483247 through -2147483243.
         */
        NET_ERROR_PROXY_DLLLOAD(0x80000191L.toInt()) {
            override fun toString(): String = "proxy dll load error"
        },

        NET_ERROR_PROXY_ILLEGAL_PARAM(0x80000192L.toInt()) {
            override fun toString(): String = "proxy user parameter is not legal"
        },

        NET_ERROR_PROXY_INVALID_HANDLE(0x80000193L.toInt()) {
            override fun toString(): String = "handle invalid"
        },

        NET_ERROR_PROXY_LOGIN_DEVICE_ERROR(0x80000194L.toInt()) {
            override fun toString(): String = "login device error"
        },

        NET_ERROR_PROXY_START_SERVER_ERROR(0x80000195L.toInt()) {
            override fun toString(): String = "start proxy server error"
        },

        NET_ERROR_SPEAK_FAILED(0x80000196L.toInt()) {
            override fun toString(): String = "request speak failed"
        },

        NET_ERROR_NOT_SUPPORT_F6(0x80000197L.toInt()) {
            override fun toString(): String = "unsupport F6"
        },

        NET_ERROR_CD_UNREADY(0x80000198L.toInt()) {
            override fun toString(): String = "CD is not ready"
        },

        NET_ERROR_DIR_NOT_EXIST(0x80000199L.toInt()) {
            override fun toString(): String = "Directory does not exist"
        },

        NET_ERROR_UNSUPPORTED_SPLIT_MODE(0x8000019AL.toInt()) {
            override fun toString(): String = "The device does not support the segmentation model"
        },

        NET_ERROR_OPEN_WND_PARAM(0x8000019BL.toInt()) {
            override fun toString(): String = "Open the window parameter is illegal"
        },

        NET_ERROR_LIMITED_WND_COUNT(0x8000019CL.toInt()) {
            override fun toString(): String = "Open the window more than limit"
        },

        NET_ERROR_UNMATCHED_REQUEST(0x8000019DL.toInt()) {
            override fun toString(): String = "Request command with the current pattern don't match"
        },

        NET_RENDER_ENABLELARGEPICADJUSTMENT_ERROR(0x8000019EL.toInt()) {
            override fun toString(): String = "Render Library to enable high-definition image internal adjustment strategy error"
        },

        NET_ERROR_UPGRADE_FAILED(0x8000019FL.toInt()) {
            override fun toString(): String = "Upgrade equipment failure"
        },

        NET_ERROR_NO_TARGET_DEVICE(0x800001A0L.toInt()) {
            override fun toString(): String = "Can't find the target device"
        },

        NET_ERROR_NO_VERIFY_DEVICE(0x800001A1L.toInt()) {
            override fun toString(): String = "Can't find the verify device "
        },

        NET_ERROR_CASCADE_RIGHTLESS(0x800001A2L.toInt()) {
            override fun toString(): String = "No cascade permissions"
        },

        NET_ERROR_LOW_PRIORITY(0x800001A3L.toInt()) {
            override fun toString(): String = "low priority"
        },

        NET_ERROR_REMOTE_REQUEST_TIMEOUT(0x800001A4L.toInt()) {
            override fun toString(): String = "The remote device request timeout"
        },

        NET_ERROR_LIMITED_INPUT_SOURCE(0x800001A5L.toInt()) {
            override fun toString(): String = "Input source beyond maximum route restrictions"
        },

        NET_ERROR_SET_LOG_PRINT_INFO(0x800001A6L.toInt()) {
            override fun toString(): String = "Failed to set log print"
        },

        NET_ERROR_PARAM_DWSIZE_ERROR(0x800001A7L.toInt()) {
            override fun toString(): String = "dwSize is not initialized in input param"
        },

        NET_ERROR_LIMITED_MONITORWALL_COUNT(0x800001A8L.toInt()) {
            override fun toString(): String = "TV wall exceed limit"
        },

        NET_ERROR_PART_PROCESS_FAILED(0x800001A9L.toInt()) {
            override fun toString(): String = "Fail to execute part of the process"
        },

        NET_ERROR_TARGET_NOT_SUPPORT(0x800001AAL.toInt()) {
            override fun toString(): String = "Fail to transmit due to not supported by target"
        },

        /**
         * 0x800001AB to 0x800001FD are unassigned. The run resuming here at 0x800001FE, which
         * narrows to -2147483138, continues to 0x80000207.
         */
        NET_ERROR_VISITE_FILE(0x800001FEL.toInt()) {
            override fun toString(): String = "Access to the file failed"
        },

        NET_ERROR_DEVICE_STATUS_BUSY(0x800001FFL.toInt()) {
            override fun toString(): String = "Device busy"
        },

        /**
         * Password-related keys are spread over several runs: NET_USER_PWD_NOT_AUTHORIZED and
         * NET_USER_PWD_NOT_STRONG here, NET_ERROR_NEED_ENCRYPTION_PASSWORD at 0x80000207, and
         * NET_ERROR_PWD_ILLEGAL and NET_ERROR_GET_PWD_SPECI in the last 0x8 run.
         */
        NET_USER_PWD_NOT_AUTHORIZED(0x80000200L.toInt()) {
            override fun toString(): String = "Fail to change the password"
        },

        NET_USER_PWD_NOT_STRONG(0x80000201L.toInt()) {
            override fun toString(): String = "Password strength is not enough"
        },

        NET_ERROR_NO_SUCH_CONFIG(0x80000202L.toInt()) {
            override fun toString(): String = "No corresponding setup"
        },

        NET_ERROR_AUDIO_RECORD_FAILED(0x80000203L.toInt()) {
            override fun toString(): String = "Failed to record audio"
        },

        NET_ERROR_SEND_DATA_FAILED(0x80000204L.toInt()) {
            override fun toString(): String = "Failed to send out data "
        },

        NET_ERROR_OBSOLESCENT_INTERFACE(0x80000205L.toInt()) {
            override fun toString(): String = "Abandoned port "
        },

        NET_ERROR_INSUFFICIENT_INTERAL_BUF(0x80000206L.toInt()) {
            override fun toString(): String = "Internal buffer is not sufficient "
        },

        NET_ERROR_NEED_ENCRYPTION_PASSWORD(0x80000207L.toInt()) {
            override fun toString(): String = "verify password when changing device IP"
        },

        /**
         * 0x80000208 to 0x800003F1 have no constant. The last run under the 0x80000000 prefix
         * covers 0x800003F2 to 0x800003FF, fourteen constants narrowing to -2147482638 through
         * -2147482625.
         */
        NET_ERROR_SERIALIZE_ERROR(0x800003F2L.toInt()) {
            override fun toString(): String = "Failed to serialize data"
        },

        NET_ERROR_DESERIALIZE_ERROR(0x800003F3L.toInt()) {
            override fun toString(): String = "Failed to deserialize data"
        },

        NET_ERROR_LOWRATEWPAN_ID_EXISTED(0x800003F4L.toInt()) {
            override fun toString(): String = "the wireless id is already existed"
        },

        NET_ERROR_LOWRATEWPAN_ID_LIMIT(0x800003F5L.toInt()) {
            override fun toString(): String = "the wireless id limited"
        },

        NET_ERROR_LOWRATEWPAN_ID_ABNORMAL(0x800003F6L.toInt()) {
            override fun toString(): String = "add the wireless id abnormaly"
        },

        NET_ERROR_ENCRYPT(0x800003F7L.toInt()) {
            override fun toString(): String = "encrypt data fail"
        },

        NET_ERROR_PWD_ILLEGAL(0x800003F8L.toInt()) {
            override fun toString(): String = "new password illegal"
        },

        NET_ERROR_DEVICE_ALREADY_INIT(0x800003F9L.toInt()) {
            override fun toString(): String = "device is already init"
        },

        NET_ERROR_SECURITY_CODE(0x800003FAL.toInt()) {
            override fun toString(): String = "security code check out fail"
        },

        NET_ERROR_SECURITY_CODE_TIMEOUT(0x800003FBL.toInt()) {
            override fun toString(): String = "security code out of time"
        },

        NET_ERROR_GET_PWD_SPECI(0x800003FCL.toInt()) {
            override fun toString(): String = "get passwd specification fail"
        },

        NET_ERROR_NO_AUTHORITY_OF_OPERATION(0x800003FDL.toInt()) {
            override fun toString(): String = "no authority of operation "
        },

        NET_ERROR_DECRYPT(0x800003FEL.toInt()) {
            override fun toString(): String = "decrypt data fail"
        },

        NET_ERROR_2D_CODE(0x800003FFL.toInt()) {
            override fun toString(): String = "2D code check out fail"
        },

        /**
         * The ERR_INTERNAL_ constants use a 0x90000000 prefix instead of 0x80000000. They still
         * exceed Int.MAX_VALUE, so 0x90001002 narrows to 0x90001002 - 0x100000000 = -1879044094.
         * As Ints they are larger than every 0x8 code, though nothing in this enum orders
         * constants by code.
         */
        ERR_INTERNAL_INVALID_CHANNEL(0x90001002L.toInt()) {
            override fun toString(): String = "Invalid channel"
        },

        ERR_INTERNAL_REOPEN_CHANNEL(0x90001003L.toInt()) {
            override fun toString(): String = "Reopen channel failed"
        },

        /**
         * No constant exists between 0x90001003 and 0x90002003. 0x90002003 narrows to -1879039997,
         * which is 4097 above the -1879044094 of ERR_INTERNAL_INVALID_CHANNEL.
         */
        ERR_INTERNAL_CREATE_SOCKET(0x90002003L.toInt()) {
            override fun toString(): String = "Failed to create socket"
        },

        /**
         * 0x90002004 to 0x90002007 are unassigned, and this last constant narrows to -1879039992.
         * The semicolon after its body ends the list of constants, which Kotlin requires before
         * the enum body can declare the companion object.
         */
        ERR_INTERNAL_SEND_DATA(0x90002008L.toInt()) {
            override fun toString(): String = "Failed to send data"
        };
        /**
         * Kotlin initialises the enum constants before this companion, so values() inside it
         * returns the full list when the map is built.
         */
        companion object {

            /**
             * Built once from values(), which allocates a fresh array on each call; from then does
             * a hash lookup instead of scanning the constants. associateBy would keep the later
             * constant for a repeated key, but the codes rise strictly from NET_SYSTEM_ERROR to
             * the end and 0 and -1 do not recur, so each constant has its own entry. Example:
             * map[-2147483641] is NET_ILLEGAL_PARAM, while map[-2147483595], the narrowed
             * 0x80000035, is null and from turns it into NET_ERROR.
             */
            private val map = values().associateBy(NetSDKError::code)

            /**
             * Returns the error for the given native code, or NET_ERROR when the code is unknown.
             */
            fun from(code: Int) = map[code] ?: NET_ERROR
        }
    }
