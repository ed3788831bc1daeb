package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/**
 * The base class for the password used with PACE algorithm.
 *
 */

public abstract class AbstractPassword {

   private String password;

   /**
    * Constructor for the Password.
    *
    * @param password the password to set
    */
   protected AbstractPassword(String password) {
       this.password = password;
   }

   /**
    * Getter method for the password as ISO-8859-1 bytes.
    *
    * @return  the password or <code>null</code>
    */
   public byte[] getBytes() {
       // ISO-8859-1 gives one byte per char. Characters outside Latin-1 become '?'. A null
       // password yields null instead of an empty array.
       return (null == password) ? null : password.getBytes(StandardCharsets.ISO_8859_1);
   }

   public abstract String getPasswordName();
   public abstract int getPasswordId();
}
