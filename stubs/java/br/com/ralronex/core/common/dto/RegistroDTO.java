// Stand-in for the maker's core library (not served by any registry): a module registration (licence) record.
package br.com.ralronex.core.common.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One registration: which module, under which name, for which entity, with which key.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RegistroDTO {

    private String modulo;
    private String nome;
    private String entidade;
    private String chave;
}
