// Stand-in for the maker's protocolo client library (not served by any registry): the enabling
// annotation. No protocolo client is referenced by the project, so it enables nothing.
package br.com.ralronex.protocolo.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableProtocoloClient {
}
