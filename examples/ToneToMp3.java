import com.obrirex.alarmtab.SimpleLame;
import com.obrirex.alarmtab.SimpleLame2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes two seconds of a 440 Hz tone to MP3: with SimpleLame at 128 kbit/s into the file given
 * (tone.mp3 by default) and at the same time with SimpleLame2 at 32 kbit/s into a second file
 * ending in "-32k.mp3". Run after "mvn -B -q compile":
 *     javac -cp target/classes -d target/examples examples/ToneToMp3.java
 *     java -cp target/classes:target/examples ToneToMp3 [tone.mp3]
 */
public class ToneToMp3 {
    public static void main(String[] args) throws IOException {
        System.load(new File("target/native/libsimplelame.so").getAbsolutePath());
        String name = args.length > 0 ? args[0] : "tone.mp3";
        int rate = 44100;
        short[] pcm = new short[rate];
        byte[] mp3 = new byte[(int) (1.25 * pcm.length) + 7200];
        SimpleLame.init(rate, 1, rate, 128);
        SimpleLame2.init(rate, 1, rate, 32);
        try (FileOutputStream out = new FileOutputStream(name);
             FileOutputStream out2 = new FileOutputStream(name.replaceAll("\\.mp3$", "") + "-32k.mp3")) {
            for (int second = 0; second < 2; second++) {
                for (int i = 0; i < pcm.length; i++) {
                    pcm[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / rate));
                }
                out.write(mp3, 0, SimpleLame.encode(pcm, pcm, pcm.length, mp3));
                out2.write(mp3, 0, SimpleLame2.encode(pcm, pcm, pcm.length, mp3));
            }
            out.write(mp3, 0, SimpleLame.flush(mp3));
            out2.write(mp3, 0, SimpleLame2.flush(mp3));
        }
        SimpleLame.close();
        SimpleLame2.close();
    }
}
