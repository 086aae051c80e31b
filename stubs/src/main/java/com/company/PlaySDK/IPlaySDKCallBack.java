// Stand-in for the vendor's video player library (written from this project's callers): the
// callback types and the frame descriptions the player hands to them.
package com.company.PlaySDK;

public class IPlaySDKCallBack {

    /** Called for each decoded frame shown on a port (nFrameType 0 = video, 1 = audio). */
    public interface fCBDecode {
        void invoke(int nPort, FRAME_DECODE_INFO pFrameDecodeInfo, FRAME_INFO_EX pFrameInfoEx, long nUser);
    }

    /** Receives blocks recorded from the microphone (PLAYOpenAudioRecord). */
    public interface pCallFunction {
        void invoke(byte[] pDataBuffer, int DataLength, long pUserData);
    }

    /** Told when writing a recording started with PLAYStartDataRecord fails. */
    public interface fRecordErrorCallBack {
        void invoke(int nPort, long pUserData);
    }

    public static class FRAME_DECODE_INFO {
        public int nFrameType;
    }

    public static class FRAME_INFO_EX {
        public int nWidth;
        public int nHeight;
    }
}
