/*
 * Presents a Carne: from splits its composite key into entidade, exercicio and numero and copies
 * the cadastro, date and barcode, while fromWithBoletos also lists the ids of the boletos reached
 * through each CarneBoleto.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneBoleto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A carnê (entidade, exercício, número) and, when asked for, the ids of its boletos.
 */
@Data
public class CarneDTO {

    private Long entidade;

    private Long exercicio;

    private Long numero;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private LocalDate data;

    private String codigoBarras;

    /**
     * Stays empty when the DTO is built by from, so an empty list does not mean the carnê has no
     * boletos.
     */
    private List<Long> boletos = new ArrayList<>();

    public static CarneDTO from(Carne carne) {
        CarneDTO dto = new CarneDTO();
        dto.setEntidade(carne.getId().getEntidade());
        dto.setExercicio(carne.getId().getExercicio());
        dto.setNumero(carne.getId().getCarne());
        dto.setTipoCadastro(carne.getTipoCadastro());
        dto.setCadastroGeral(carne.getCadastroGeral());
        dto.setData(carne.getData());
        dto.setCodigoBarras(carne.getCodigoBarras());
        return dto;
    }

    public static CarneDTO fromWithBoletos(Carne carne) {
        CarneDTO dto = from(carne);
        // Each CarneBoleto link is followed to its boleto and only the id is kept, in the order of
        // the carnê's collection.
        dto.setBoletos(carne.getBoletos().stream().map(CarneBoleto::getBoleto).map(boleto -> boleto.getId()).collect(Collectors.toList()));
        return dto;
    }
}
