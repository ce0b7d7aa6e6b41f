// Stand-in for the maker's core library (not served by any registry): summary of the main entity.
package br.com.ralronex.core.common.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class EntidadeInfo {

    private final String descricao;
}
