/*
 * Builds the public base URL of the API for the current deployment. getCurrentURL chooses an
 * on-premise or a cloud URL from the active Spring profiles. Both paths end with the servlet
 * context path, and the cloud path also embeds the current tenant id and an environment label
 * taken from the profiles.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.ConfigurableEnvironment;

public class AmbienteUtils {

  public static String getCurrentURL(ConfigurableEnvironment environment) {
    // The onpremise profile takes priority, so no cloud-style URL is built while it is active.
    if (environmentAccept(environment, "onpremise")) {
      return buildUrlOnPremise(environment);
    }

    return buildUrlOnCloud(environment);
  }

  private static String buildUrlOnPremise(ConfigurableEnvironment environment) {
    String externalUrl = environment.getProperty("tributos.externalUrl");
    // A null or empty property fails with a validation exception instead of returning a bare
    // context path.
    if (StringUtils.isEmpty(externalUrl)) {
      throw new EloValidationException(
          "URL externa não configurada.");
    }
    return externalUrl.concat(getContextPath(environment));
  }

  private static String buildUrlOnCloud(ConfigurableEnvironment environment) {
    return "https://"
        .concat(getTenant())
        .concat("." + getAmbiente(environment))
        .concat(".tributos-cloud.example")
        .concat(getContextPath(environment));
  }

  public static String getTenant() {
    return TenantContextHolder.getCurrentTenantId();
  }

  public static String getAmbiente(ConfigurableEnvironment environment) {
    // Profiles are checked in the order dev, qa, test, so with both dev and qa active the result
    // is "dev". When no profile matches, the result is "oxy".
    if (isDevEnvironment(environment)) { return "dev"; }
    if (isQaEnvironment(environment)) { return "qa"; }
    if (isTestEnvironment(environment)) { return "test"; }
    return "oxy";
  }

  public static String getContextPath(ConfigurableEnvironment environment) {
    return environment.getProperty("server.servlet.context-path", "/tributos-api");
  }

  private static boolean isDevEnvironment(ConfigurableEnvironment environment) {
    return environmentAccept(environment, "local", "localoracle", "dev");
  }

  private static boolean isQaEnvironment(ConfigurableEnvironment environment) {
    return environmentAccept(environment, "qa");
  }

  private static boolean isTestEnvironment(ConfigurableEnvironment environment) {
    return environmentAccept(environment, "test");
  }

  private static boolean environmentAccept(ConfigurableEnvironment environment, String... profiles) {
    return environment.acceptsProfiles(profiles);
  }

}
