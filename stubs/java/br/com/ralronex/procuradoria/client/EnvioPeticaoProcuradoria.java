// Stand-in for the maker's procuradoria client library (not served by any registry): the petition
// sent to the Procuradoria, a PDF grouping the petition and its CDAs.
package br.com.ralronex.procuradoria.client;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnvioPeticaoProcuradoria {

    private Long entidade;

    private Long exercicio;

    private Long documento;

    private String cnpjCpf;

    private String nomeArquivo;

    private byte[] arquivo;
}
