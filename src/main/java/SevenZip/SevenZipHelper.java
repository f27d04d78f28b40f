/*
 * Wraps the LZMA encoder and decoder so that byte arrays or streams become a self-describing
 * container and can be turned back. Each Compress writes the encoder's 5 property bytes, then the
 * uncompressed length as 8 little-endian bytes, then the LZMA data. Each Decompress reads those 13
 * header bytes in the same order, configures a Decoder from the first 5 and decodes exactly the
 * stored length. Both compress variants read the same static settings, so changing those settings
 * changes the output of both.
 */
package SevenZip;

import SevenZip.Compression.LZMA.Decoder;
import SevenZip.Compression.LZMA.Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.calneno.server.data.Attach1Dump;
import org.calneno.server.data.DataUtils;

public class SevenZipHelper {
	/**
	 * Dictionary of 4096 bytes (1 shifted left by 12); matches can only reach back this far into
	 * earlier input.
	 */
	static int dictionary = 1<<12;
	 static int algorithm =2;
	static int matchFinder =1;
	/**
	 * With the end marker off, the decoder relies only on the stored length to know where the data
	 * stops.
	 */
	static boolean eos=false;
	static Object[] properties={dictionary,2,3,0,  2,128,"bt4",eos};

	 /**
	 * 压缩数组
	 */
	public static byte[] Compress(byte[] inputBytes) throws IOException 
	{
		ByteArrayInputStream inStream = new ByteArrayInputStream(inputBytes);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		Encoder encoder = new Encoder();
        encoder.SetDictionarySize(dictionary);
        encoder.SetLcLpPb(3, 0, 0);
        encoder.SetAlgorithm(algorithm);
        encoder.SetNumFastBytes( 128);
        encoder.SetMatchFinder(matchFinder);
        encoder.SetEndMarkerMode(eos);
        // The property bytes must be written first because Decompress reads exactly 5 bytes before
        // it reads the length.
        encoder.WriteCoderProperties(outStream);

		long fileSize;
		fileSize = inputBytes.length;
        // The length is written little-endian: for 300 bytes the header holds 44, 1 and then six
        // zeros, since 300 = 1*256 + 44.
        for (int i = 0; i < 8; i++)
        	outStream.write(new byte[]{(byte) (fileSize >> (8 * i))});
        // The -1 sizes let the encoder run until the input stream is exhausted, and no progress
        // callback is passed.
        encoder.Code(inStream, outStream, -1, -1, null);
		return outStream.toByteArray();
	}
	
	/**
	 * 压缩流
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void Compress(InputStream in,OutputStream out) throws IOException
	{
		Encoder encoder = new Encoder();
        encoder.SetDictionarySize(dictionary);
        encoder.SetLcLpPb(3, 0, 0);
        encoder.SetAlgorithm(algorithm);
        encoder.SetNumFastBytes( 128);
        encoder.SetMatchFinder(matchFinder);
        encoder.SetEndMarkerMode(eos);
        encoder.WriteCoderProperties(out);
        
        // The input is read fully first so the stored size is its exact length. Decompress will
        // produce exactly that many bytes, because no end marker follows the data.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
        	buffer.write(chunk, 0, n);
        in = new ByteArrayInputStream(buffer.toByteArray());
        long inSize =buffer.size();

        // Uses the same 8-byte little-endian length as the array variant, so either Decompress can
        // read the output of either Compress.
        for (int i = 0; i < 8; i++)
        	out.write(new byte[]{(byte) (inSize >> (8 * i))});

        encoder.Code(in, out, -1, -1, null);
	}
	
	public static void Testzip() throws IOException{
	}
	
	/**
	 * 解压缩数组
	 * @param inputBytes
	 * @return
	 * @throws IOException
	 */
	public static byte[] Decompress(byte[] inputBytes)throws IOException
	{
			ByteArrayInputStream newInStream = new ByteArrayInputStream(inputBytes);
			Decoder decoder = new Decoder();

			ByteArrayOutputStream newOutStream = new ByteArrayOutputStream();
			
            byte[] properties2 = new byte[5];
            // A too-short array yields fewer than 5 bytes here, which is reported as an error
            // before any decoding starts.
            if (newInStream.read(properties2, 0, 5) != 5)
                throw (new IOException("input .lzma is too short"));
            long outSize = 0;
            for (int i = 0; i < 8; i++)
            {
                int v = newInStream.read();
                if (v < 0)
                    throw (new IOException("Can't Read 1"));
                // Rebuilds the length one byte at a time: reading 44, then 1, then zeros gives 44
                // | (1 << 8) = 300.
                outSize |= ((long) v) << (8 * i);
            }
            decoder.SetDecoderProperties(properties2);
            // Decoding stops once outSize bytes are written, because the data carries no end
            // marker.
            decoder.Code(newInStream, newOutStream, outSize);
            byte[] result = newOutStream.toByteArray();
            
			return result;
	}
	
	/**
	 * 解压缩流
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void Decompress(InputStream in,OutputStream out)throws IOException
	{
		Decoder decoder = new Decoder();
        byte[] properties2 = new byte[5];
        // Uses the same header layout and checks as the array variant, reading directly from the
        // caller's stream; the stream is not closed here.
        if (in.read(properties2, 0, 5) != 5)
            throw (new IOException("input .lzma is too short"));
        long outSize = 0;
        for (int i = 0; i < 8; i++)
        {
            int v = in.read();
            if (v < 0)
                throw (new IOException("Can't Read 1"));
            outSize |= ((long) v) << (8 * i);
        }
        decoder.SetDecoderProperties(properties2);
        decoder.Code(in, out, outSize);
	}
	
	public static void Testunzip() throws IOException{
	}
	
	/**
	 * Prints the original, compressed and restored sizes of a built-in sample; after the LZMA
	 * round trip the first and last sizes should match. It then runs a zip round trip through
	 * DataUtils.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("aaa");
		byte[] b1 = Attach1Dump.attach1;
		//测试lzma
		byte[] b2 = Compress(b1);
		byte[] b3 = Decompress(b2);
		System.out.println(b1.length+" "+b2.length+" "+b3.length);
		//测试gzip
		b3 = DataUtils.ByteArrayGZDecompress(b2);
		System.out.println(b1.length+" "+b2.length+" "+b3.length);
		//测试zip
		b2 = DataUtils.ByteArrayZipCompress(b1);
		b3 = DataUtils.ByteArrayZipDecompress(b2);
		System.out.println(b1.length+" "+b2.length+" "+b3.length);
	}
}
