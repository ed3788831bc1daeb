package welroren.secsignersigg;

import org.jetbrains.annotations.Nullable;

import welroren.mobile.bo.SecSignIDUse;

/**
 * Implementors with no SecSignIDUse can keep the default, which returns null.
 */
public interface SecSignIdUseProvider {
  
  /**
   * Returns the {@link SecSignIDUse} of this object.
   * 
   * @return the {@link SecSignIDUse}, by default <code>null</code>.
   */
  @Nullable
  default SecSignIDUse getSecSignIdUse() {
    return null;
  }
}
