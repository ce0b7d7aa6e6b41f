/*
 * Reduces a CadastroGeral to the pair that identifies it, its tipoCadastro and its cadastroGeral
 * number; from copies just those two fields and ignores everything else.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;

import lombok.Data;

@Data
public class CadastroGeralResumidoDTO {

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    public static CadastroGeralResumidoDTO from(CadastroGeral cadastroGeral) {
        CadastroGeralResumidoDTO dto = new CadastroGeralResumidoDTO();
        dto.setTipoCadastro(cadastroGeral.getTipoCadastro());
        dto.setCadastroGeral(cadastroGeral.getCadastroGeral());
        return dto;
    }
}
