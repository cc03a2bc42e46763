/*
 * Keeps the leading JPEG segments of a captured picture, meaning everything before its first
 * quantization table, and grafts them onto a re-encoded, retouched JPEG. The constructor copies
 * that header once. replaceExif parses the header with ImageInformation to find the byte positions
 * of the date, custom-processing, thumbnail and size entries. It writes a current timestamp and a
 * custom-processing value into a copy, swaps in a freshly rendered 160x120 thumbnail, and splices
 * the result in front of the retouched image's own data from its quantization table on. If parsing
 * finds any required entry missing, the retouched bytes are returned unchanged.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class PictureEffectExif {
    /**
     * Second byte of the quantization-table marker; header scanning stops at the first segment
     * whose marker ends in this byte.
     */
    private static final byte DQT = (byte) 0xDB;

    /**
     * Upper bound for the power-of-two decode sample size chosen in updateThumbnail.
     */
    private static final int RESIZE_POWER_MAX = 256;
    private static final int JPEG_HEADER_SIZE = 2;
    /**
     * getExifSize reads up to index size + 3, so keeping size below length - 3 keeps those reads
     * inside the array.
     */
    private static final int JPEG_MAX_SIZE_SUBTRAC = 3;

    /**
     * Offset of the big-endian APP1 length field; the same value also serves as the 4-byte width
     * passed to writeLongValue.
     */
    private static final int EXIF_LENGTH_ADDRESS = 4;
    /**
     * Value written into the inline field of the custom-processing entry in the header copy.
     */
    private static final int EXIF_CUSTOM_PROC = 0x0001;
    private static final int EXIF_THUMB_COMP_QUALITY = 100;

    private static final int EXIF_UPPER_SIZE = 2;
    private static final int EXIF_LOWER_SIZE = 3;

    private static final int EXIF_CATEGORY_SIZE = 2;
    private static final int EXIF_CATEGORY_INDEX = 1;
    private static final int EXIF_ADDRESS_SIZE = 256;

    /**
     * Header bytes of the original picture, from offset 0 up to but not including its first
     * quantization-table segment; every replaceExif call reads it, and changeExifData edits only a
     * copy.
     */
    private final byte[] mOriginalExif;

    /**
     * Instantiates a new picture effect exif.
     * @param data the data
     */
    public PictureEffectExif(byte[] data) {
        int size = getExifSize(data);
        mOriginalExif = new byte[size];
        System.arraycopy(data, 0, mOriginalExif, 0, size);
    }

    /**
     * Replace exif.
     * @param data the retouched data
     */
    public byte[] replaceExif(byte[] data) {
        // newExif is null when the original header could not be parsed or the thumbnail failed to
        // decode, and the next call then hands back data unchanged.
        byte[] newExif = changeExifData(data);
        return replaceExifDataForRetouchedImage(newExif, data);
    }

    /**
     * Get Exif size from JPEG data.
     * @param data the jpegImageData
     * @return exif size
     */
    private int getExifSize(byte[] data) {
        // Scanning starts at 2, just past the start-of-image marker.
        int maxSize = data.length - JPEG_MAX_SIZE_SUBTRAC;
        int size = JPEG_HEADER_SIZE;

        // Exif size check
        while (size < maxSize && data[size + 1] != DQT) {
            // Each segment is skipped by its big-endian two-byte length, which counts the length
            // bytes but not the two marker bytes, hence the added EXIF_CATEGORY_SIZE; e.g. a
            // segment at 2 with length bytes 0x12 0x34 (4660) moves size to 2 + 4660 + 2 = 4664.
            // The loop ends at the start of the first quantization-table segment, or at or past
            // maxSize if none comes first.
            size = size
                    + (data[size + 2] & 0xff)
                    * EXIF_ADDRESS_SIZE + EXIF_CATEGORY_SIZE
                    + (data[size + 3] & 0xff);
        }

        return size;
    }

    /**
     * Change exif data for retouched image.
     *
     * @param data the retouched data
     * @return the new exif data
     */
    private byte[] changeExifData(byte[] data) {

        // set Exif address
        ImageInformation imgInfo = new ImageInformation(mOriginalExif);
        // Every write below targets these recorded positions; a zero means the entry was not
        // found.
        if (imgInfo.isUnAvailableAddress()) {
            // error occurred
            return null;
        }

        // copy original exif
        byte[] newExif = new byte[mOriginalExif.length];
        // The copy keeps mOriginalExif intact for any later replaceExif call.
        System.arraycopy(mOriginalExif, 0, newExif, 0, newExif.length);

        // update Exif item for DateTime
        writeAsciiValue(
                newExif,
                imgInfo.getDateAddr(),
                DateFormat.format("yyyy:MM:dd kk:mm:ss",
                        System.currentTimeMillis()).toString());

        // The date above is 19 ASCII characters written over the old value with no terminator
        // added; the original and digitized date entries keep their values. EXIF_CUSTOM_PROC is
        // written here in the header's own byte order.
        writeShortValue(
                imgInfo.getEndian(),
                newExif,
                imgInfo.getCustAddr(),
                EXIF_CUSTOM_PROC);

        // A null thumbnail, from a failed decode, makes updateExifThumbnail and so this method
        // return null.
        byte[] thumbnail = updateThumbnail(data, imgInfo);
        byte[] exif = updateExifThumbnail(
                imgInfo.getEndian(),
                newExif,
                thumbnail,
                imgInfo);

        return exif;
    }

    private byte[] replaceExifDataForRetouchedImage(byte[] exif, byte[] retouched) {

        // A null exif means the original header could not be reused; the retouched image is then
        // returned as is.
        if (exif == null || retouched == null) {
            return retouched;
        }

        // get size of exif data
        int retouchedExifSize = getExifSize(retouched);

        // The retouched image's own leading segments are dropped and replaced by exif; e.g. a
        // 20000-byte exif and a 3000000-byte retouched image with a 600-byte header give 20000 +
        // 3000000 - 600 = 3019400 bytes.
        int size = (exif.length + retouched.length) - retouchedExifSize;
        if (size <= 0) {
            // error
            return retouched;
        }

        byte[] newImageData = new byte[size];
        System.arraycopy(exif, 0, newImageData, 0, exif.length);
        // The tail starts at the retouched image's first quantization-table segment and runs to
        // its end.
        System.arraycopy(
                retouched,
                retouchedExifSize,
                newImageData,
                exif.length,
                retouched.length - retouchedExifSize);
        return newImageData;
    }

    private byte[] updateThumbnail(byte[] retouchedImage, ImageInformation imgInfo) {

        // get resize scale
        final float widthScale = (float) imgInfo.getOrigWidth() / imgInfo.getThumbWidth();
        final float heightScale = (float) imgInfo.getOrigHeight() / imgInfo.getThumbHeight();
        // The larger ratio decides, so the whole picture fits inside the thumbnail; e.g. 4000x3000
        // against 160x120 gives 25 for both.
        final float scale = widthScale > heightScale ? widthScale : heightScale;

        int sampleSize = 1;
        // Doubles sampleSize while it is below scale, then halves it once, leaving the largest
        // power of two strictly below scale. With scale 25 it goes 1, 2, 4, 8, 16, 32 and ends at
        // 16; with scale 16 it ends at 8. If scale exceeds 256, the loop exits at 256 without
        // halving.
        while (sampleSize < RESIZE_POWER_MAX) {
            if (sampleSize < scale) {
                sampleSize <<= 1;
                continue;
            }
            sampleSize >>= 1;
            break;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        option.inDither = false;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        // Decoding at a power-of-two reduction keeps the bitmap small before the exact resize;
        // 4000x3000 at 16 gives about 250x188.
        option.inSampleSize = sampleSize;

        Bitmap scaleBmp = BitmapFactory.decodeByteArray(
                retouchedImage,
                0,
                retouchedImage.length,
                option);
        if (scaleBmp == null) {
            // error occurred
            return null;
        }

        // resize decoded image to thumbnail scale
        Matrix matrix = new Matrix();
        // The remaining factor sampleSize / scale brings the decoded bitmap to thumbnail size;
        // with the numbers above, 16 / 25 = 0.64 gives 160x120.
        matrix.postScale((float) sampleSize / scale, (float) sampleSize / scale);

        Bitmap resizeBmp = Bitmap.createBitmap(scaleBmp,
                0,
                0,
                scaleBmp.getWidth(),
                scaleBmp.getHeight(),
                matrix,
                true);
        scaleBmp.recycle();

        // The thumbnail is always 160x120 and filled with opaque black, so a picture of another
        // aspect ratio is centred with black bars. E.g. 4000x2250 has scale 25 and resizes to
        // 160x90, leaving 15 rows above and below.
        Bitmap thumBmp = Bitmap.createBitmap(
                imgInfo.getThumbWidth(),
                imgInfo.getThumbHeight(),
                Bitmap.Config.RGB_565);

        thumBmp.eraseColor(0xff000000);
        Canvas canvas = new Canvas(thumBmp);

        // draw thumbnail (center)
        int paddingWidth = (thumBmp.getWidth() - resizeBmp.getWidth()) / 2;
        int paddingHeight = (thumBmp.getHeight() - resizeBmp.getHeight()) / 2;
        canvas.drawBitmap(resizeBmp,
                paddingWidth,
                paddingHeight,
                new Paint());

        resizeBmp.recycle();

        // get byte data of thumbnail
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 JPEG; these bytes become the new embedded thumbnail.
        thumBmp.compress(Bitmap.CompressFormat.JPEG, EXIF_THUMB_COMP_QUALITY, out);

        thumBmp.recycle();
        return out.toByteArray();
    }

    private byte[] updateExifThumbnail(
            ByteOrder endian,
            byte[] exif,
            byte[] thumbnail, ImageInformation imgInfo) {
        if (thumbnail == null) {
            return null;
        }

        // The header is cut at the old thumbnail's start and the new thumbnail is appended in its
        // place; any bytes that followed the old thumbnail in the header are not carried over.
        byte[] newExif = new byte[imgInfo.getThumbnailAddr() + thumbnail.length];
        System.arraycopy(exif, 0, newExif, 0, imgInfo.getThumbnailAddr());
        System.arraycopy(
                thumbnail,
                0,
                newExif,
                imgInfo.getThumbnailAddr(),
                thumbnail.length);

        // update SIZE of thumbnail in exif
        writeLongValue(
                endian,
                newExif,
                imgInfo.getThumbSizeAddr(),
                thumbnail.length);

        // update SIZE of APP1 Marker
        writeShortValue(
                ByteOrder.BIG_ENDIAN,
                newExif,
                EXIF_LENGTH_ADDRESS,
                newExif.length - EXIF_LENGTH_ADDRESS);

        // The thumbnail size above is written in the header's byte order, while the APP1 length is
        // always big-endian. That length counts from offset 4 to the end of the array, so a
        // 20000-byte array gets 19996.
        return newExif;
    }

    /**
     * Writes the ASCII bytes of value starting at address, without a terminator, and returns how
     * many bytes were written.
     */
    private int writeAsciiValue(
            byte[] data,
            int address,
            String value) {

        // ASCII
        byte[] newValue = value.getBytes(Charset.forName("US-ASCII"));
        System.arraycopy(newValue, 0, data, address, newValue.length);
        return newValue.length;
    }

    /**
     * Write 2-byte integer data to current address pointer.
     * @param endian the endian
     * @param custData the cust data
     * @param address the address shift
     * @param cust the Custom data
     */
    private void writeShortValue(
            ByteOrder endian,
            byte[] custData,
            int address,
            int cust) {
        // update 2-Byte custom data
        if (endian == ByteOrder.BIG_ENDIAN) {
            // putChar stores the low 16 bits of cust in the requested order, and the wrap confines
            // the write to the two bytes at address.
            ByteBuffer.wrap(custData, address, EXIF_UPPER_SIZE).order(ByteOrder.BIG_ENDIAN)
                    .putChar((char) cust);
        } else {
            ByteBuffer.wrap(custData, address, EXIF_UPPER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .putChar((char) cust);
        }
    }

    /**
     * Write 4-byte long data to current address pointer.
     * @param endian the endian
     * @param data the data
     * @param address the address shift
     * @param writeData the write data
     */
    private void writeLongValue(
            ByteOrder endian,
            byte[] data,
            int address,
            int writeData) {

        if (endian == ByteOrder.BIG_ENDIAN) {
            // putInt stores all 32 bits of writeData in the four bytes at address.
            ByteBuffer.wrap(data, address, EXIF_LENGTH_ADDRESS).order(ByteOrder.BIG_ENDIAN)
                    .putInt(writeData);
        } else {
            ByteBuffer.wrap(data, address, EXIF_LENGTH_ADDRESS).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(writeData);
        }
    }

    /**
     * Walks the TIFF directories inside an Exif APP1 header and records where each needed entry,
     * or the data it points to, sits in the header array. It assumes the TIFF header starts at
     * offset 12, with IFD0 right after it, so that the entry count is at 20 and the first entry at
     * 22. Entries are 12 bytes: tag, type, count, and a 4-byte value or offset at +8.
     */
    private static class ImageInformation {

        private static final int EXIF_DATA_INDEX = 8;
        private static final int EXIF_TAG_THM_ADDR = 0x0201;
        private static final int EXIF_TAG_THM_SIZE = 0x0202;

        private static final int EXIF_TAG_SIZE = 12;
        private static final int EXIF_TAG_DATE = 0x0132;
        private static final int EXIF_TAG_ORI_DATE = 0x9003;
        private static final int EXIF_TAG_DIG_DATE = 0x9004;
        private static final int EXIF_TAG_CUST = 0xA401;
        private static final int EXIF_TAG_FID = 0x8769;
        private static final int EXIF_TAG_END = 0x0000;
        private static final int EXIF_TAG_X_DIM = 0xA002;
        private static final int EXIF_TAG_Y_DIM = 0xA003;

        private static final int EXIF_BIGENDIAN = 0x4D;
        private static final int EXIF_LITTLEENDIAN = 0x49;

        private static final int EXIF_ADDR_SHIFT = 2;
        private static final int EXIF_ENDIAN_INDEX1 = 12;
        private static final int EXIF_ENDIAN_INDEX2 = 13;
        private static final int EXIF_HEADER_SIZE = 22;

        private static final int EXIF_IFD0_NUM = 20;

        /**
         * Fixed size used for every rebuilt thumbnail.
         */
        private static final int mThmWidth = 160;
        private static final int mThmHeight = 120;

        ByteOrder mEndian;
        int mOriWidth = 0;
        int mOriHeight = 0;
        /**
         * Fields ending in Addr hold absolute indexes into mBuffer; zero means not found, which
         * isUnAvailableAddress checks.
         */
        int mOriWidthAddr = 0;
        int mOriHeightAddr = 0;
        int mDateAddr = 0;
        int mOriDateAddr = 0;
        int mDigDateAddr = 0;
        int mCustAddr = 0;
        int mThumSizeAddr = 0;
        int mThumbnailAddr = 0;

        byte[] mBuffer;

        /**
         * Instantiates a new image information.
         * @param data the data
         */
        public ImageInformation(byte[] data) {

            int addrIfdEx = 0;

            boolean isIfd0 = true;
            int count = 0;

            mBuffer = data;

            // set endian
            mEndian = getExifEndian();

            // get exif value
            // offsets stored in the tags are relative to the TIFF header, which starts at EXIF_ENDIAN_INDEX1
            int ifd0Num = getAddress2Byte(EXIF_IFD0_NUM);
            // i points at the start of a 12-byte entry, or 12 bytes before a directory's first
            // entry, so that the loop's own += 12 lands on that entry. The walk goes through IFD0,
            // then the Exif IFD, then the directory IFD0 links to next. It stops when a tag reads
            // as zero and there is no later directory to jump to.
            for (int i = EXIF_HEADER_SIZE; i < data.length; i += EXIF_TAG_SIZE) {
                int tag = getAddress2Byte(i);
                switch (tag) {
                    case EXIF_TAG_END:
                        // A zero tag, such as the zero next-directory pointer after the Exif IFD,
                        // jumps to the saved next directory if it lies further on, and otherwise
                        // ends the loop.
                        if (addrIfdEx > i) {
                            i = addrIfdEx;
                        } else {
                            i = data.length;
                        }
                        break;
                    case EXIF_TAG_THM_ADDR:
                        // Offsets are relative to the TIFF header, so 12 is added; e.g. an offset
                        // of 512 becomes index 524.
                        mThumbnailAddr = (int) getAddress4ByteExifData(i) + EXIF_ENDIAN_INDEX1;
                        break;
                    case EXIF_TAG_THM_SIZE:
                        // Only the position of the inline value field is kept, because
                        // updateExifThumbnail overwrites it.
                        mThumSizeAddr = i + EXIF_DATA_INDEX;
                        break;
                    case EXIF_TAG_DATE:
                        mDateAddr = (int) getAddress4ByteExifData(i) + EXIF_ENDIAN_INDEX1;
                        break;
                    case EXIF_TAG_ORI_DATE:
                        mOriDateAddr = (int) getAddress4ByteExifData(i) + EXIF_ENDIAN_INDEX1;
                        break;
                    case EXIF_TAG_DIG_DATE:
                        mDigDateAddr = (int) getAddress4ByteExifData(i) + EXIF_ENDIAN_INDEX1;
                        break;
                    case EXIF_TAG_CUST:
                        // The inline value position is what writeShortValue later overwrites.
                        mCustAddr = i + EXIF_DATA_INDEX;
                        break;
                    case EXIF_TAG_X_DIM:
                        // The value field is read as a 4-byte integer in the header's byte order.
                        mOriWidth = (int) getAddress4ByteExifData(i);
                        mOriWidthAddr = i + EXIF_DATA_INDEX;
                        break;
                    case EXIF_TAG_Y_DIM:
                        mOriHeight = (int) getAddress4ByteExifData(i);
                        mOriHeightAddr = i + EXIF_DATA_INDEX;
                        break;
                    case EXIF_TAG_FID:
                        // Adding 2 rather than 12 lets the loop increment also step over the
                        // directory's 2-byte entry count. An offset of 256 sets 258, and the next
                        // entry read is at 270 = 12 + 256 + 2.
                        addrIfdEx = (int) getAddress4ByteExifData(i) + JPEG_HEADER_SIZE;
                        break;
                    default:
                        // Not applied.
                        break;
                }

                // after the last IFD0 entry, continue with the Exif IFD and keep the next IFD for later
                if (isIfd0 && ++count >= ifd0Num) {
                    // The next-directory pointer sits right after the last IFD0 entry, at i + 12.
                    // It is stored with the same +2 adjustment and used once the Exif IFD ends.
                    int nextIfdAddr = (int) getAddress4ByteExifTag(i) + EXIF_ADDR_SHIFT;
                    i = addrIfdEx;
                    addrIfdEx = nextIfdAddr;
                    isIfd0 = false;
                }
            }
        }

        public int getDateAddr() {
            return mDateAddr;
        }

        public int getOriDateAddr() {
            return mOriDateAddr;
        }

        public int getDigDateAddr() {
            return mDigDateAddr;
        }

        public int getCustAddr() {
            return mCustAddr;
        }

        public int getThumbnailAddr() {
            return mThumbnailAddr;
        }

        public int getThumbSizeAddr() {
            return mThumSizeAddr;
        }

        public int getOrigWidth() {
            return mOriWidth;
        }

        public void setOrigWidth(int w) {
            mOriWidth = w;
        }

        public int getOrigHeight() {
            return mOriHeight;
        }

        public void setOrigHeight(int h) {
            mOriHeight = h;
        }

        public int getOrigWidthAddr() {
            return mOriWidthAddr;
        }

        public int getOrigHeightAddr() {
            return mOriHeightAddr;
        }

        public int getThumbWidth() {
            return mThmWidth;
        }

        public int getThumbHeight() {
            return mThmHeight;
        }

        public ByteOrder getEndian() {
            return mEndian;
        }

        /**
         * Checks if address is unavailable.
         * @return true, if any required value or address was not found
         */
        public boolean isUnAvailableAddress() {
            if (mOriWidth == 0
                    || mOriHeight == 0
                    || mOriWidthAddr == 0
                    || mOriHeightAddr == 0
                    || mDateAddr == 0
                    || mOriDateAddr == 0
                    || mDigDateAddr == 0
                    || mCustAddr == 0
                    || mThumSizeAddr == 0
                    || mThumbnailAddr == 0) {

                // error occurred
                return true;
            } else {
                return false;
            }
        }

        private ByteOrder getExifEndian() {
            // Both byte-order bytes at the start of the TIFF header must match the same marker;
            // anything else falls back to big-endian.
            if (mBuffer[EXIF_ENDIAN_INDEX1] == EXIF_BIGENDIAN
                    && mBuffer[EXIF_ENDIAN_INDEX2] == EXIF_BIGENDIAN) {
                // Big Endian
                return ByteOrder.BIG_ENDIAN;

            } else if (mBuffer[EXIF_ENDIAN_INDEX1] == EXIF_LITTLEENDIAN
                    && mBuffer[EXIF_ENDIAN_INDEX2] == EXIF_LITTLEENDIAN) {
                // Little Endian
                return ByteOrder.LITTLE_ENDIAN;
            }
            return ByteOrder.BIG_ENDIAN;
        }

        private long getAddress4ByteExifData(int address) {
            return getAddress4Byte(address, EXIF_DATA_INDEX);
        }

        private long getAddress4ByteExifTag(int address) {
            return getAddress4Byte(address, EXIF_TAG_SIZE);
        }

        /**
         * Reads a signed 32-bit value at address + shift; shift 8 gives an entry's value field,
         * and shift 12 the four bytes right after the entry.
         */
        private long getAddress4Byte(int address, int shift) {

            int shiftAddr = address + shift;
            if (mEndian == ByteOrder.BIG_ENDIAN) {
                return ByteBuffer.wrap(mBuffer, shiftAddr, EXIF_LOWER_SIZE
                        + 1).order(ByteOrder.BIG_ENDIAN).getInt();

            } else {
                return ByteBuffer.wrap(mBuffer, shiftAddr, EXIF_LOWER_SIZE
                        + 1).order(ByteOrder.LITTLE_ENDIAN).getInt();
            }
        }

        private int getAddress2Byte(int address) {

            if (mEndian == ByteOrder.BIG_ENDIAN) {
                // getChar yields the 16 bits as an unsigned value, so tags up to 0xFFFF compare
                // correctly.
                return (int) ByteBuffer.wrap(mBuffer, address, EXIF_UPPER_SIZE).order(
                        ByteOrder.BIG_ENDIAN).getChar();

            } else {
                return (int) ByteBuffer.wrap(mBuffer, address, EXIF_UPPER_SIZE).order(
                        ByteOrder.LITTLE_ENDIAN).getChar();
            }
        }
    }
}
