/*
 * Converts text to upper case in place. A String argument comes back as a new uppercased string.
 * Any other object has its own String instance fields rewritten through reflection, and the same
 * instance is returned.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.service.exception.ConvertToUpperCaseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConvertToUpperCase {

  private static final Logger LOGGER = LoggerFactory.getLogger(ConvertToUpperCase.class);

  private ConvertToUpperCase() {
    // Do nothing...
  }

  @SuppressWarnings("unchecked")
  public static <T> T convert(T object) {

    // A null argument is returned unchanged.
    if (!Optional.ofNullable(object).isPresent()) {
      return object;
    }

    if (object instanceof String) {
      // Case mapping here uses the pt-BR locale, while the fields below use StringUtils.upperCase
      // with the JVM default locale.
      Locale locale = new Locale("pt", "BR");
      return (T) object.toString().toUpperCase(locale);
    }

    // getDeclaredFields covers only the runtime class, not fields inherited from superclasses, and
    // static String fields are skipped.
    for (Field f : object.getClass().getDeclaredFields()) {
      if (f.getType().equals(String.class) && !Modifier.isStatic(f.getModifiers())) {
        try {
          f.setAccessible(true);
          // StringUtils.upperCase leaves a null field null.
          f.set(object, StringUtils.upperCase((String) f.get(object)));
          f.setAccessible(false);
        } catch (IllegalArgumentException | IllegalAccessException e) {
          LOGGER.error("Não foi possível converter atributos para maiúsculo. {}", e.getMessage());
          // A reflection failure is logged and rethrown wrapped. Fields already processed stay
          // uppercased.
          throw new ConvertToUpperCaseException(
              "Não foi possível converter atributos para maiúsculo", e);
        }

      }
    }
    return object;
  }

}
