/*
 * Plain holder with no mapping logic, linking an ITBI, by code and exercício, to the register it
 * concerns and to its debit's id.
 */
package br.com.ralronex.tributos.dto.itbi;

import br.com.ralronex.tributos.domain.TipoCadastro;

import lombok.Data;

/**
 * An ITBI (property transfer tax) of a property register, with the debit that charges it.
 */
@Data
public class ImobiliarioItbiDTO {

    private Long codigoItbi;

    private Long exercicio;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    private Long idDebito;
}
