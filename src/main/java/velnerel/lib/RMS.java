/*
 * Keeps small records in app-private files as a byte buffer that is read and written in order
 * through one shared cursor. A caller opens a file by name, calls the typed read or write methods
 * in the same order the data was written, and then calls close(). On disk the first four bytes
 * hold a checksum of the rest. When SECURE_LEVEL is at least 2, each byte is also shifted by a pad
 * built from a device-based key. A file that fails under the current key is retried under an older
 * key and then saved again under the current one.
 */
package velnerel.lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.UUID;

public class RMS {
    /**
     * Above 0 picks the fixed checksum seed instead of -1, and at 2 or more encrypt() and
     * decrypt() also mix the bytes; it is static, so it applies to every instance.
     */
    public static int SECURE_LEVEL = 2;
    public byte[] keyBytes;
    String strKey;
    private int crcSeed = -1;
    private int otpSeed = 20110420;
    public int RMS_MAX_SIZE = 4096;
    /**
     * Payload length after the four checksum bytes: the buffer length minus 4 when reading,
     * RMS_MAX_SIZE minus 4 when writing.
     */
    public int nFileSize;
    /**
     * Cursor shared by every read and write method; bytes 0 to 3 hold the checksum, so payload
     * access starts at 4.
     */
    private int nPosition = 0;
    private boolean bWriteMode = false;
    byte[] iobuffer = null;
    /**
     * Rebuilt from otpSeed before each pass and indexed by the low byte of the running key offset.
     */
    byte[] otp = new byte[256];
    static Random rnd = new Random(); 

    private FileInputStream hInFile;
    private FileOutputStream hOutFile;

    /**
     * Any exception, not only a missing file, gives false.
     */
    public static boolean isExit(String strFileName) {
        boolean isExist = true;
        ContextWrapper cw = new ContextWrapper(GameView.mContext);
        FileInputStream hFile = null;
        try {
            hFile = cw.openFileInput(strFileName);
            hFile.close();
        } catch (Exception e) {
            isExist = false;
        }
        return isExist;
    }

    /**
     * If getUUID throws for any reason, a fixed fallback key is used instead, so files written
     * then can only be read back under that same key.
     */
    public void initKey(boolean bUseSimSerial) {
        if (SECURE_LEVEL > 0)
            crcSeed = 1801680230;
        else
            crcSeed = -1;
        otpSeed = 20110420;
        try {
            keyBytes = getUUID(bUseSimSerial).getBytes();
        } catch (Exception e) {
            keyBytes = "88Light".getBytes();
        }
    }

    /**
     * The android ID hash fills the high 64 bits; the low 64 bits join the device ID hash, shifted
     * up 32, with the SIM serial hash or with constant text. Null values become the text null
     * through concatenation.
     */
    public static String getUUID(boolean bUseSimSerial) throws Exception {
        final TelephonyManager tm = (TelephonyManager) GameView.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        
        String tmDevice,   tmSerial,        androidId;
        tmDevice = "" + tm.getDeviceId();
        if (bUseSimSerial)
            tmSerial = "" + tm.getSimSerialNumber();
        else
            tmSerial = "non-sim";
        androidId = ""  + Settings.Secure.getString( GameView.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);   

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }
    
    public static void delete(String strFileName) {
        ContextWrapper cw = new ContextWrapper(GameView.mContext);
        try {
            cw.deleteFile(strFileName);
        }
        catch (Exception e) {
        }
    }
    
	public RMS() {
		initKey(false);
	}

	/**
	 * Only the write buffer changes size; reading sizes its buffer from the file.
	 */
	public RMS(int nNewFileSize) {
		RMS_MAX_SIZE = nNewFileSize;
		initKey(false);
	}
	
    /**
     * A read first tries the key without the SIM serial; on a load failure or a checksum mismatch
     * it retries with the SIM-serial key.
     */
    public boolean open(String strKey, boolean bWrite) {
        boolean bSuccess = false;
        if (bWrite) {
        	initKey(false);
            bSuccess = openInternal(strKey, true);
        } else {
        	initKey(false);
            bSuccess = openInternal(strKey, false); 
            if (!bSuccess) {
            	initKey(true);
            	bSuccess = openInternal(strKey, false);
                // nPosition is set to the full length so flush() writes every byte under the
                // non-SIM key; flush() encrypts in place, so decrypt() restores plaintext, and the
                // cursor returns to 4, the start of the payload.
                if (bSuccess) {   // migration
                	initKey(false);
                	nPosition = nFileSize+4;
                	flush();
                	decrypt();
                	nPosition = 4;
                }
            }
        }
        return bSuccess;
    }
    
    /**
     * Returns false on any load failure or checksum mismatch, closing the input first.
     */
    public boolean openInternal(String strKey, boolean bWrite) {
        boolean bSuccess = true;
        nPosition = 0;
        bWriteMode = bWrite;
        hInFile = null;
        hOutFile = null;
        this.strKey = strKey;
        
        ContextWrapper cw = new ContextWrapper(GameView.mContext);
        
        if (bWrite) {
	        try {
	            iobuffer = new byte[RMS_MAX_SIZE];
	            // Reserves bytes 0 to 3 for the checksum that flush() writes.
	            nPosition = 4;
	            nFileSize = RMS_MAX_SIZE-nPosition;
	        } catch (Exception e) {
	            Log.d("RMS", "RMS.open():" + e.toString());
	            bSuccess = false;
	        }
        } else {
	        try {
	        	hInFile = cw.openFileInput(strKey);
	        	// The input stream stays open until close().
	        	iobuffer = new byte[hInFile.available()];
	        	hInFile.read(iobuffer);
	        } catch (Exception e) {
	            close();
	            return false;
	        }
	        try {
	            nFileSize = iobuffer.length-4;
	            decrypt();
	            // The whole buffer is decrypted first; readInt() then takes the stored checksum
	            // from offset 0 and moves the cursor to 4. A file shorter than four bytes throws
	            // here and is reported as a failure.
	            if (readInt() != crc(iobuffer, 4, iobuffer.length-4, crcSeed)) {
	                close();
	                bSuccess = false;
	            }
	        } catch (Exception e) {
	            Log.d("RMS", "RMS.open():" + e.toString());
	            close();
	            bSuccess = false;
	        }
        }
        return bSuccess;
    }
    /**
     * Encrypts the whole buffer but writes only the first nPosition bytes; each byte's pad depends
     * only on its index, so that prefix decrypts the same way when read.
     */
    private void flush() {
        ContextWrapper cw = new ContextWrapper(GameView.mContext);
        try {
            hOutFile = cw.openFileOutput(strKey, Context.MODE_PRIVATE);
            writeInt(iobuffer, 0, crc(iobuffer, 4, nPosition-4, crcSeed));
            encrypt();
            hOutFile.write(iobuffer, 0, nPosition);
            hOutFile.close();
        } catch (Exception e) {
            Log.d("RMS", "RMS.flush():" + e.toString());
            try { if (hOutFile != null) hOutFile.close(); } catch (Exception e2) { ; }
        }
        hOutFile = null;
    }
    /**
     * In write mode this is the only call that saves the data.
     */
    public void close() {
        try {
            if (bWriteMode) {
                flush();
                iobuffer = null;
            }
            if (hInFile!=null) {
            	hInFile.close();
            	hInFile = null;
            	iobuffer = null;
            }
        } catch (Exception e) {
            Log.d("RMS", "RMS.close():" + e.toString());
        }
    }
    /**
     * keyOffset grows by each key byte in turn, cycling through keyBytes, and its low byte picks
     * the pad byte to subtract: for keyBytes {3, 5}, bytes 0, 1 and 2 use pad indexes 3, 8 and 11.
     * Masking with 0xFF keeps the index in 0 to 255 even when signed bytes make keyOffset
     * negative.
     */
    void decrypt() {
        if (SECURE_LEVEL >= 2) {
            rnd.setSeed(otpSeed);
            rnd.nextBytes(otp);
            int keyLength = keyBytes.length;
            byte value;
            int keyOffset = 0; 
            for (int i=0; i<iobuffer.length; i++) {   
                value = iobuffer[i];
                keyOffset += keyBytes[i%keyLength];
                value -= otp[keyOffset&0xFF];
                iobuffer[i] = value;
            }
        }
    }
    /**
     * Adds the same pad bytes that decrypt() subtracts; byte arithmetic wraps modulo 256, so the
     * two passes undo each other.
     */
    void encrypt() {
        if (SECURE_LEVEL >= 2) {
            rnd.setSeed(otpSeed);
            rnd.nextBytes(otp);
            int keyLength = keyBytes.length;
            byte value;
            int keyOffset = 0; 
            for (int i=0; i<iobuffer.length; i++) {   
                value = iobuffer[i];
                keyOffset += keyBytes[i%keyLength];
                value += otp[keyOffset&0xFF];
                iobuffer[i] = value;
            }
        }
    }
    /**
     * Stored as a four-byte int; any value other than 1 reads as false.
     */
    public boolean readBool() {
        return readInt()==1;
    }
    public byte readByte() {
        return iobuffer[nPosition++];
    }
    public int readInt() {
        int nRtn = readInt(iobuffer, nPosition);
        nPosition += 4;
        return nRtn;
    }
    /**
     * Big-endian: bytes 0x00 0x00 0x01 0x02 give 258. The cursor does not move.
     */
    public int readInt(byte[] buffer, int offset) {
        int nW;
        nW  =   ( (buffer[offset  ])&0xFF) << 24;  
        nW +=   ( (buffer[offset+1])&0xFF) << 16;  
        nW +=   ( (buffer[offset+2])&0xFF) << 8;  
        nW +=   ( (buffer[offset+3])&0xFF); 
        return nW;
    }
    /**
     * Big-endian over eight bytes, matching writeLong's high int followed by its low int.
     */
    public long readLong() {
        long nW = 0;
        for (int i=0, t=56; i<8; i++, t-=8) {
        	long mask = iobuffer[nPosition++]&0xFF;
            mask = mask << t;
            nW = nW | mask;
        }
        return nW;
    }
    public void readIntArray(int[] array) {
        for(int i=0; i<array.length; i++) {
            array[i] = readInt();
        }
    }
    public void readByteArray(byte[] buffer) {
        System.arraycopy (iobuffer, nPosition, buffer, 0 , buffer.length);
        nPosition+= buffer.length;
    }
    /**
     * trim() strips the zero padding that writeString leaves, and also any leading or trailing
     * spaces.
     */
    public String readString(int nSize) {
        byte[] buffer = new byte[nSize];
        readByteArray(buffer);
        return new String(buffer).trim();
    }
    public void writeBool(boolean b) {
        writeInt(b ? 1 : 0);
    }
    public void writeByte(byte c) {
        iobuffer[nPosition++] = c;
    }
    public void writeInt(int n) {
        writeInt(iobuffer, nPosition, n);
        nPosition += 4;
    }
    /**
     * Writes 258 as 0x00 0x00 0x01 0x02, the reverse of readInt.
     */
    public void writeInt(byte[] buffer, int offset, int n) {
        buffer[offset+3] = (byte) (n& (0xFF)); 
        buffer[offset+2] = (byte) ((n>>8)& (0xFF));   
        buffer[offset+1] = (byte) ((n>>16)&(0xFF));   
        buffer[offset  ] = (byte) ((n>>24)&(0xFF));  
    }
    public void writeLong(long l) {
        writeInt((int) (l>>32));
        writeInt((int) l);
    }
    public void writeIntArray(int[] array) {
        for(int i=0; i<array.length; i++) {
            writeInt(array[i]);
        }
    }
    public void writeByteArray(byte[] buffer) {
        System.arraycopy (buffer, 0, iobuffer, nPosition, buffer.length);
        nPosition+=buffer.length;
    }
    /**
     * Pads with zeros to exactly nMAX bytes so readString can use a fixed size; a string whose
     * bytes run longer than nMAX throws.
     */
    public void writeString(String strData, int nMAX) {
        byte[] buffer = new byte[nMAX];
        System.arraycopy (strData.getBytes(), 0, buffer, 0, strData.getBytes().length);
        writeByteArray(buffer);
    }
    /**
     * Each byte, XORed with the low byte of the running value, picks a table entry, which is then
     * XORed with the value shifted right unsigned by 8.
     */
    protected int update_crc(int crc, byte[] buf, int start, int len) {
        int c = crc;
        int n;
        for (n = 0; n < len; n++)
            c = crc_table[(buf[n+start] ^ c) &(0xFF)] ^ (c >>> 8);
        return c;
    }
    /**
     * Starts from preKey and complements the result, so a different crcSeed gives a different
     * checksum for the same bytes.
     */
    protected int crc(byte[] buf, int start, int len, int preKey) {
        return ~update_crc(preKey, buf, start, len);
    }
    static private final int crc_table[] = {
        0x00000000, 0x77073096, 0xee0e612c, 0x990951ba, 0x076dc419, 0x706af48f,
        0xe963a535, 0x9e6495a3,	0x0edb8832, 0x79dcb8a4, 0xe0d5e91e, 0x97d2d988,
        0x09b64c2b, 0x7eb17cbd, 0xe7b82d07, 0x90bf1d91, 0x1db71064, 0x6ab020f2,
        0xf3b97148, 0x84be41de,	0x1adad47d, 0x6ddde4eb, 0xf4d4b551, 0x83d385c7,
        0x136c9856, 0x646ba8c0, 0xfd62f97a, 0x8a65c9ec,	0x14015c4f, 0x63066cd9,
        0xfa0f3d63, 0x8d080df5,	0x3b6e20c8, 0x4c69105e, 0xd56041e4, 0xa2677172,
        0x3c03e4d1, 0x4b04d447, 0xd20d85fd, 0xa50ab56b,	0x35b5a8fa, 0x42b2986c,
        0xdbbbc9d6, 0xacbcf940,	0x32d86ce3, 0x45df5c75, 0xdcd60dcf, 0xabd13d59,
        0x26d930ac, 0x51de003a, 0xc8d75180, 0xbfd06116, 0x21b4f4b5, 0x56b3c423,
        0xcfba9599, 0xb8bda50f, 0x2802b89e, 0x5f058808, 0xc60cd9b2, 0xb10be924,
        0x2f6f7c87, 0x58684c11, 0xc1611dab, 0xb6662d3d,	0x76dc4190, 0x01db7106,
        0x98d220bc, 0xefd5102a, 0x71b18589, 0x06b6b51f, 0x9fbfe4a5, 0xe8b8d433,
        0x7807c9a2, 0x0f00f934, 0x9609a88e, 0xe10e9818, 0x7f6a0dbb, 0x086d3d2d,
        0x91646c97, 0xe6635c01, 0x6b6b51f4, 0x1c6c6162, 0x856530d8, 0xf262004e,
        0x6c0695ed, 0x1b01a57b, 0x8208f4c1, 0xf50fc457, 0x65b0d9c6, 0x12b7e950,
        0x8bbeb8ea, 0xfcb9887c, 0x62dd1ddf, 0x15da2d49, 0x8cd37cf3, 0xfbd44c65,
        0x4db26158, 0x3ab551ce, 0xa3bc0074, 0xd4bb30e2, 0x4adfa541, 0x3dd895d7,
        0xa4d1c46d, 0xd3d6f4fb, 0x4369e96a, 0x346ed9fc, 0xad678846, 0xda60b8d0,
        0x44042d73, 0x33031de5, 0xaa0a4c5f, 0xdd0d7cc9, 0x5005713c, 0x270241aa,
        0xbe0b1010, 0xc90c2086, 0x5768b525, 0x206f85b3, 0xb966d409, 0xce61e49f,
        0x5edef90e, 0x29d9c998, 0xb0d09822, 0xc7d7a8b4, 0x59b33d17, 0x2eb40d81,
        0xb7bd5c3b, 0xc0ba6cad, 0xedb88320, 0x9abfb3b6, 0x03b6e20c, 0x74b1d29a,
        0xead54739, 0x9dd277af, 0x04db2615, 0x73dc1683, 0xe3630b12, 0x94643b84,
        0x0d6d6a3e, 0x7a6a5aa8, 0xe40ecf0b, 0x9309ff9d, 0x0a00ae27, 0x7d079eb1,
        0xf00f9344, 0x8708a3d2, 0x1e01f268, 0x6906c2fe, 0xf762575d, 0x806567cb,
        0x196c3671, 0x6e6b06e7, 0xfed41b76, 0x89d32be0, 0x10da7a5a, 0x67dd4acc,
        0xf9b9df6f, 0x8ebeeff9, 0x17b7be43, 0x60b08ed5, 0xd6d6a3e8, 0xa1d1937e,
        0x38d8c2c4, 0x4fdff252, 0xd1bb67f1, 0xa6bc5767, 0x3fb506dd, 0x48b2364b,
        0xd80d2bda, 0xaf0a1b4c, 0x36034af6, 0x41047a60, 0xdf60efc3, 0xa867df55,
        0x316e8eef, 0x4669be79, 0xcb61b38c, 0xbc66831a, 0x256fd2a0, 0x5268e236,
        0xcc0c7795, 0xbb0b4703, 0x220216b9, 0x5505262f, 0xc5ba3bbe, 0xb2bd0b28,
        0x2bb45a92, 0x5cb36a04, 0xc2d7ffa7, 0xb5d0cf31, 0x2cd99e8b, 0x5bdeae1d,
        0x9b64c2b0, 0xec63f226, 0x756aa39c, 0x026d930a, 0x9c0906a9, 0xeb0e363f,
        0x72076785, 0x05005713, 0x95bf4a82, 0xe2b87a14, 0x7bb12bae, 0x0cb61b38,
        0x92d28e9b, 0xe5d5be0d, 0x7cdcefb7, 0x0bdbdf21, 0x86d3d2d4, 0xf1d4e242,
        0x68ddb3f8, 0x1fda836e, 0x81be16cd, 0xf6b9265b, 0x6fb077e1, 0x18b74777,
        0x88085ae6, 0xff0f6a70, 0x66063bca, 0x11010b5c, 0x8f659eff, 0xf862ae69,
        0x616bffd3, 0x166ccf45, 0xa00ae278, 0xd70dd2ee, 0x4e048354, 0x3903b3c2,
        0xa7672661, 0xd06016f7, 0x4969474d, 0x3e6e77db, 0xaed16a4a, 0xd9d65adc,
        0x40df0b66, 0x37d83bf0, 0xa9bcae53, 0xdebb9ec5, 0x47b2cf7f, 0x30b5ffe9,
        0xbdbdf21c, 0xcabac28a, 0x53b39330, 0x24b4a3a6, 0xbad03605, 0xcdd70693,
        0x54de5729, 0x23d967bf, 0xb3667a2e, 0xc4614ab8, 0x5d681b02, 0x2a6f2b94,
        0xb40bbe37, 0xc30c8ea1, 0x5a05df1b, 0x2d02ef8d
    };
}
