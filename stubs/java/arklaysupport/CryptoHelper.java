package arklaysupport;

/**
 * Stands in for the Arkray and Sanwa meters' Bluetooth cipher (arklaysupport.CryptoHelper), which the
 * code does not show: a plain XOR with a key made of the two stored Bluetooth addresses, or a fixed
 * key before pairing. The stand-in meter (stubs/java/standin/Gt1830Meter) uses it too.
 */
public class CryptoHelper {

    private byte[] key = "pairing".getBytes();

    public void setAddresses(String master, String slave) {
        key = (master + slave).getBytes();
    }

    public byte[] encrypt(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public byte[] decrypt(byte[] data) {
        return encrypt(data);
    }
}
