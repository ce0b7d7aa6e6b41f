// Stand-in for the maker's procuradoria client library (not served by any registry): the enabling
// annotation, which makes the procuradoria client (its stand-in PeticaoProcuradoriaClient) a bean.
package br.com.ralronex.procuradoria.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(PeticaoProcuradoriaClient.class)
public @interface EnableProcuradoriaClient {
}
